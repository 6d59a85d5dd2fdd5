/*
 * Popup that lets the user pick one value from each of two option lists, both taken from arrays on
 * the application object, and hands both picks back to the caller. onCreate reads the current
 * picks from the "numtype" and "status" extras, then init wires the views and shows the first
 * list. Tapping either header calls showList, which rebuilds the list for that tab and records the
 * tab in flag. Row taps then write to whichever pick flag names. OK returns both picks under the
 * same extra keys, and cancel returns neither.
 */
package com.dalnozo.zxxt.PopActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnozo.zxxt.Adapter.MyCheckBoxListAdapter;
import com.dalnozo.zxxt.Common.OlaApplication;
import com.dalnozo.zxxt.OlaActivity;
import com.dalnozo.zxxt.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PopChangeActivity extends OlaActivity implements View.OnClickListener{
    /**
     * These codes serve in this class only as tab identifiers for flag and showList.
     */
    private final int NUM_TYPE_REQUEST_CODE = 1;
    private final int STYPE_REQUEST_CODE = 3;
    private LinearLayout lv_numtype = null;
    private LinearLayout lv_stype = null;
    private TextView tv_numtype = null;
    private TextView tv_stype = null;
    private ListView listView = null;
    private Button btn_cancel = null;
    private Button btn_ok = null;
    private ArrayList<HashMap<String, Object>> list = null;
    private MyCheckBoxListAdapter adapter = null;
    private Context context = null;
    /**
     * Picks are stored 1-based, as row index plus one. A value of -1 means no pick: numType - 1 is
     * then -2, which matches no row index, so no row is checked.
     */
    private int numType = -1;
    private int stype = -1;
    /**
     * Names the list the ListView currently shows; onItemClick uses it to decide whether a tap
     * sets numType or stype.
     */
    private int flag = NUM_TYPE_REQUEST_CODE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pop_change);
        Intent i = getIntent();
        // When the caller sends no extra, the default of -1 leaves every row unchecked.
        numType = i.getIntExtra("numtype", -1);
        stype = i.getIntExtra("status", -1);
        init();
    }
    private void init(){
        context = this;
        listView = (ListView) findViewById(R.id.mylistview);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        lv_numtype = (LinearLayout) findViewById(R.id.lv_numtype);
        lv_stype = (LinearLayout) findViewById(R.id.lv_stype);
        tv_numtype = (TextView) findViewById(R.id.tv_numtype);
        tv_stype = (TextView) findViewById(R.id.tv_stype);

        tv_numtype.setTextColor(getResources().getColor(R.color.red));
        btn_cancel.setVisibility(View.VISIBLE);
        btn_ok.setVisibility(View.VISIBLE);
        btn_cancel.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        lv_numtype.setOnClickListener(this);
        lv_stype.setOnClickListener(this);
        // The same list object backs the adapter for both tabs; showList clears and refills it
        // rather than creating a new one.
        list = new ArrayList<HashMap<String, Object>>();
        adapter = new MyCheckBoxListAdapter(context, list);
        listView.setAdapter(adapter);
        // Starts on the first tab, so the first row taps change numType.
        showList(NUM_TYPE_REQUEST_CODE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                HashMap<String, Object> hmap = list.get(position);
                if(hmap != null){
                    switch (flag){
                        case NUM_TYPE_REQUEST_CODE:
                            // Example: tapping the third row (position 2) stores 3, which showList
                            // maps back to index 2 when this tab is shown again.
                            numType = position + 1;
                            break;
                        case STYPE_REQUEST_CODE:
                            stype = position + 1;
                            break;
                    }
                    // After a tap exactly one row is marked checked, which gives single-choice
                    // behaviour within the list.
                    for(int j=0;j<list.size();j++){
                        HashMap<String, Object> map = list.get(j);
                        if(position == j)
                            map.put("isCheck", 1);
                        else
                            map.put("isCheck", 0);
                    }
                    adapter.notifyDataSetChanged();
                    listView.setAdapter(adapter);
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch(v.getId()){
            case R.id.btn_ok:
                // If no row was tapped, the picks go back unchanged, including -1 when the caller
                // gave none.
                intent.putExtra("numtype", numType);
                intent.putExtra("status", stype);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.btn_cancel:
                setResult(RESULT_CANCELED, intent);
                finish();
                break;
            case R.id.lv_numtype:
                showList(NUM_TYPE_REQUEST_CODE);
                break;
            case R.id.lv_stype:
                showList(STYPE_REQUEST_CODE);
                break;
            default:
                break;
        }
    }
    /**
     * Rebuilds list for the given tab, colours that tab's header red and the other gray, and
     * checks at most one row. Any type other than the two codes still sets flag but leaves the
     * list empty.
     */
    private void showList(int type){
        list.clear();
        flag = type;
        OlaApplication app  = (OlaApplication) getApplicationContext();
        switch(type){
            case NUM_TYPE_REQUEST_CODE:
                tv_numtype.setTextColor(getResources().getColor(R.color.red));
                tv_stype.setTextColor(getResources().getColor(R.color.gray));

                // Row i is checked when the stored 1-based pick equals i + 1.
                for(int i=0;i<app.arrayNumType.length;i++){
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("value", app.arrayNumType[i]);
                    if(numType - 1 == i)
                        map.put("isCheck", 1);
                    else
                        map.put("isCheck", 0);
                    list.add(map);
                }
                break;
            case STYPE_REQUEST_CODE:
                tv_numtype.setTextColor(getResources().getColor(R.color.gray));
                tv_stype.setTextColor(getResources().getColor(R.color.red));

                for(int i=0;i<app.arrayStype.length;i++){
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("value", app.arrayStype[i]);
                    if(stype - 1 == i)
                        map.put("isCheck", 1);
                    else
                        map.put("isCheck", 0);
                    list.add(map);
                }
                break;
            default:
                break;
        }
        adapter.notifyDataSetChanged();
        listView.setAdapter(adapter);
    }
}
