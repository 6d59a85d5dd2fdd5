/*
 * Tests the location helpers. GoogleGPS reads the last known GPS fix, follows later updates, and
 * removes its listener on release. When the reverse-geocoding request fails, it still posts the
 * coordinates with an empty address to its Handler. GoogleLocation.getInfo turns a geocoder JSON
 * answer into a Bundle of named fields. The failure is forced by sending only maps.google.com
 * through a proxy that refuses connections, and the default ProxySelector is restored afterwards.
 */
package com.dalnozo.zxxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.IXTATIX.Google.GoogleGPS;
import com.IXTATIX.Google.GoogleLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibGoogleTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshDevice();
	}

	/**
	 * Builds a GPS-provider Location that has only latitude and longitude set.
	 */
	private static Location fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		return l;
	}

	@Test
	public void fixGivesCoordsAndFailedAddressSendsThem() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		ShadowLocationManager lm = shadowOf(ctx.getSystemService(LocationManager.class));
		// The last known location is set before the constructor, which is expected to read it
		// straight away.
		lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(31.2, 121.4));
		GoogleGPS gps = new GoogleGPS(ctx, "zh-CN");
		assertEquals(31.2, gps.getLat(), 1e-9);
		assertEquals(121.4, gps.getLon(), 1e-9);
		lm.simulateLocation(fix(31.3, 121.5));
		// Idling the main looper delivers the simulated update to the listener registered on it.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(31.3, gps.getLat(), 1e-9);
		assertEquals(121.5, gps.getLon(), 1e-9);

		// A one-element array lets the handler lambda store the Bundle it receives.
		Bundle[] got = new Bundle[1];
		gps.setHandler(new Handler(Looper.getMainLooper(), m -> {
			got[0] = m.getData();
			return true;
		}));
		// maps.google.com is never reached: its proxy is a closed loopback port
		int port;
		// Binding to port 0 picks a free port, and closing the socket at once leaves nothing
		// listening there, so the proxy connection is refused.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = s.getLocalPort();
		}
		Proxy dead = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		ProxySelector old = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Only this host is diverted; every other URI gets the old selector's answer, so
				// the test's other HTTP traffic is unaffected.
				return "maps.google.com".equals(uri.getHost()) ? List.of(dead) : old.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			gps.GetCurrentAddr();
			// The result arrives through the Handler some time after GetCurrentAddr returns, so
			// the test polls for it.
			assertTrue(AppTestSupport.waitFor(() -> got[0] != null));
		} finally {
			// The default selector is shared by the whole process, so it is restored even when the
			// wait fails.
			ProxySelector.setDefault(old);
		}
		// The posted coordinates are the latest fix (31.3, 121.5), not the last known one.
		assertEquals(31.3, got[0].getDouble("latitude"), 1e-9);
		assertEquals(121.5, got[0].getDouble("longitude"), 1e-9);
		assertEquals("", got[0].getString("address"));
		// done with it: the updates stop
		assertEquals(1, lm.getLocationUpdateListeners().size());
		gps.release();
		assertTrue(lm.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void getInfoMapsGeocoderAnswerToKeys() {
		String json = "{\"results\":[{\"formatted_address\":\"8 Ave, SH\",\"address_components\":["
				+ "{\"long_name\":\"8\",\"types\":[\"street_number\"]},{\"long_name\":\"Ave\",\"types\":[\"route\"]},"
				+ "{\"long_name\":\"PD\",\"types\":[\"sublocality\",\"political\"]},"
				+ "{\"long_name\":\"SH\",\"types\":[\"locality\",\"political\"]},"
				+ "{\"long_name\":\"SHS\",\"types\":[\"administrative_area_level_1\"]},"
				+ "{\"long_name\":\"CN\",\"types\":[\"country\"]},{\"long_name\":\"200120\",\"types\":[\"postal_code\"]}]}]}";
		Bundle b = new GoogleLocation().getInfo(31.2, 121.4, json);
		assertEquals(31.2, b.getDouble("latitude"), 1e-9);
		assertEquals(121.4, b.getDouble("longitude"), 1e-9);
		assertEquals("8 Ave, SH", b.getString("address"));
		assertEquals("8", b.getString("street_num"));
		assertEquals("Ave", b.getString("street"));
		assertEquals("PD", b.getString("district"));
		assertEquals("SH", b.getString("city"));
		assertEquals("SHS", b.getString("province"));
		assertEquals("CN", b.getString("country"));
		// Nine keys are expected: latitude, longitude, address and six components. postal_code is
		// in the JSON but is not among them.
		assertEquals(9, b.size());
		// With no results the Bundle stays empty, without even the coordinates.
		assertTrue(new GoogleLocation().getInfo(31.2, 121.4, "{\"results\":[]}").isEmpty());
	}
}
