/*
 * Popup that shows the current user's name and a QR code built from the MD5 string of the user's
 * id. A single button closes it and returns RESULT_OK with an empty intent.
 */
package com.dalnozo.zxxt.PopActivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.dalnozo.zxxt.Common.GetMD5String;
import com.dalnozo.zxxt.Common.OlaApplication;
import com.dalnozo.zxxt.Common.QREncode;
import com.dalnozo.zxxt.OlaActivity;
import com.dalnozo.zxxt.R;

public class QRImagePopActivity extends OlaActivity {

    private TextView tv_uname = null;
    private ImageView img_qrcode = null;
    private Button btn_close = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrimg);
        tv_uname = (TextView) findViewById(R.id.tv_uname);
        img_qrcode = (ImageView) findViewById(R.id.img_qrcode);
        btn_close = (Button) findViewById(R.id.btn_close);
        OlaApplication app = (OlaApplication) getApplicationContext();
        tv_uname.setText(app.getUname());
        Bitmap bitmap = null;
        try {
            // The id is hashed before encoding, with 400 passed to createQRCode. If encoding
            // throws WriterException, bitmap stays null and the image view keeps whatever the
            // layout sets.
            bitmap = QREncode.createQRCode(GetMD5String.getMD5Str(app.getUser_id()),400);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        if (bitmap != null) {
            img_qrcode.setImageBitmap(bitmap);
        }
        btn_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The close button reports RESULT_OK; this screen offers no cancel button.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
