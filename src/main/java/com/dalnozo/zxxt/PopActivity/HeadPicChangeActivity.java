package com.dalnozo.zxxt.PopActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalnozo.zxxt.OlaActivity;
import com.dalnozo.zxxt.R;

/**
 * 头像操作选择，返回 "item"：1 查看大图，2 拍照，3 从相册选择
 */
public class HeadPicChangeActivity extends OlaActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pop_headpic);
        findViewById(R.id.btn_head_show).setOnClickListener(this);
        findViewById(R.id.btn_head_camera).setOnClickListener(this);
        findViewById(R.id.btn_head_gallery).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int item = 0;
        switch(v.getId()){
        case R.id.btn_head_show:
            item = 1;
            break;
        case R.id.btn_head_camera:
            item = 2;
            break;
        case R.id.btn_head_gallery:
            item = 3;
            break;
        default:
            break;
        }
        Intent intent = new Intent();
        if(item > 0){
            intent.putExtra("item", item);
            setResult(RESULT_OK, intent);
        }else{
            setResult(RESULT_CANCELED, intent);
        }
        finish();
    }
}
