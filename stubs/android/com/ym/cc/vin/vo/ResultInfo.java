// Stand-in (stubs/android) for an outside SDK that can't be had here; the class comment says which part.
package com.ym.cc.vin.vo;

import java.io.Serializable;

/*
 * Stand-in for the result of the outside VIN recognition SDK, which can't be had (a recogniser
 * and a camera). Holds the VIN as GBK bytes, filled by the stand-in CameraActivity.
 */
public class ResultInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final byte[] charInfo;

	public ResultInfo(byte[] charInfo) {
		this.charInfo = charInfo;
	}

	public byte[] getCharInfo() {
		return charInfo;
	}
}
