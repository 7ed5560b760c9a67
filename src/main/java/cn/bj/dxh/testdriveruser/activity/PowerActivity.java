/*
 * Lets the user pick a color or an engine power for a car model and returns the choice to the
 * caller. The cORp extra decides which list to request, which title to show and which result code
 * to return. initData requests the list from the server; names go into data, and full beans stay
 * in dataList so a click can map a name back to its id. Power names show in the plain ArrayAdapter
 * set in onCreate; color codes are filtered and shown as swatches by MyAdapter.
 */
package cn.bj.dxh.testdriveruser.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.bj.dxh.testdriveruser.Constant;
import cn.bj.dxh.testdriveruser.Log;
import cn.bj.dxh.testdriveruser.R;
import cn.bj.dxh.testdriveruser.bean.ParamBean;
import cn.bj.dxh.testdriveruser.controler.ServerCallBack;
import cn.bj.dxh.testdriveruser.controler.ServerDataControler;
import cn.bj.dxh.testdriveruser.db.DBUtil;
import cn.bj.dxh.testdriveruser.utils.MyDialog;
import cn.bj.dxh.testdriveruser.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 车可选颜色或动力
 * */
public class PowerActivity extends BaseActivity {
    private ImageButton back;
    private Button rightBtn;
    private TextView title;
    private Context context;
    private String[] adapterData;
    private MyDialog myDialog;
    private String TAG = "PowerActivity";
    private GridView gridView;
    private boolean cORp = false;//false是power true 是color
    private String carModelId;
    private String cityId;
    private String powerId;
    /**
     * Names shown by the grid; for colors, only those that pass filterErrorColor.
     */
    private List<String> data;
    private ArrayAdapter adapter;
    /**
     * Every returned bean, unfiltered; used to find the id of a clicked name.
     */
    private List<ParamBean> dataList;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power);
        context = this;
        myDialog = new MyDialog(this);
        cORp = getIntent().getBooleanExtra("cORp", false);
        carModelId = getIntent().getStringExtra("carmodelid");
        cityId = getIntent().getStringExtra("cityid");
        powerId = getIntent().getStringExtra("powerid");
        getView();
        initData();
        setListener();
        // Must run after initData, which assigns data in both branches; the ArrayAdapter wraps
        // that same list, so later additions show after notifyDataSetChanged.
        adapter = new ArrayAdapter<>(context, R.layout.text_item , data);
        gridView.setAdapter(adapter);
    }

    private void initData(){
        if(NetUtils.isNetworkAvailable(context)){
            myDialog.show();
            dataList = new ArrayList<ParamBean>();
            data = new ArrayList<String>();
            Log.i(TAG, "token" + DBUtil.getUser(context).getToken());
            // "0" requests colors and "1" powers.
            String requestType = "0";
            if(!cORp){
                requestType = "1";
            }
            ServerDataControler.getColorOrPower(DBUtil.getUser(context).getToken(), cityId, carModelId,
                    requestType ,powerId, new ServerCallBack() {

                        @Override
                        public void onSuccess(Object response) {
                            myDialog.dismiss();
                            Log.i(TAG, response.toString());
                            // The response is expected to be a List of ParamBean.
                            dataList= (List<ParamBean>) response;
                            for(int i = 0; i < dataList.size(); i++){
                                data.add(dataList.get(i).getName());
                            }
                            // Colors replace the ArrayAdapter with swatch cells; powers reuse the
                            // adapter already attached in onCreate.
                            if(cORp){
                                filterErrorColor(data);
                                gridView.setAdapter(new MyAdapter(data));  
                            }else{
                                ((ArrayAdapter)gridView.getAdapter()).notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFail(String response) {
                            myDialog.dismiss();
                            Toast.makeText(context, Constant.ERROR_TIP.get(response), Toast.LENGTH_SHORT).show();
                        }
                    });
        }else{
            // the grid adapter is built on this list even when nothing is loaded
            data = new ArrayList<String>();
            Toast.makeText(context, R.string.my_test_driver_net_error, Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Keeps only entries that are seven characters after trimming, the "#RRGGBB" form; e.g.
     * ["#FF0000", "red", ""] becomes ["#FF0000"].
     */
    private void filterErrorColor(List<String> colorList){
        for(int i = 0; i < colorList.size(); i++){
            String color = colorList.get(i);
            if(TextUtils.isEmpty(color) || color.trim().length() != 7){
                // i-- offsets the shift after removal so the next entry, now at index i, is still
                // checked.
                colorList.remove(i);
                i--;
            }
        }
    }
    
    private void setListener(){
        back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // position indexes data, which for colors may be shorter than dataList after filtering.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                Intent intent = new Intent();
                if(cORp){    //color
                    intent.putExtra("color", data.get(position));
                    // The id comes from the first bean with the same name, so duplicate names
                    // always resolve to the first one.
                    for(int i = 0; i < dataList.size(); i++){
                        if(dataList.get(i).getName().equals(data.get(position))){
                            intent.putExtra("colorid", dataList.get(i).getId());
                            break;
                        }
                    }
                    // The result code tells the caller which kind of choice came back; the intent
                    // carries the name and, when a match is found, the id.
                    setResult(Constant.CARCOLORRESCODE, intent);
                }else{      //power
                    intent.putExtra("power", data.get(position));
                    for(int i = 0; i < dataList.size(); i++){
                        if(dataList.get(i).getName().equals(data.get(position))){
                            intent.putExtra("powerid", dataList.get(i).getId());
                            break;
                        }
                    }
                    setResult(Constant.POWERRESCODE, intent);
                }
                finish();
            }
        });
    }
    
    /**
     * The right-hand button is hidden in both modes; only the title differs.
     */
    private void getView(){
        title = (TextView)findViewById(R.id.title_content);
        back = (ImageButton)findViewById(R.id.left_btn);
        rightBtn = (Button)findViewById(R.id.right_btn);
        gridView = (GridView)findViewById(R.id.power_grid);
        if(cORp){
            title.setText(context.getString(R.string.booking_car_color));
            rightBtn.setVisibility(View.GONE);
        }else{
            title.setText(context.getString(R.string.booking_car_power));
            rightBtn.setVisibility(View.GONE);
        }
    }
    
    /**
     * Holder cached in each cell's tag, so a recycled view skips findViewById.
     */
    public class ListItemView{  //自定义控件集合    
        public TextView text;   
    }  
    
    /**
     * Draws each color code as a filled cell with no text; list is the same object as data, so
     * both change together.
     */
    public class MyAdapter extends BaseAdapter {  
        private LayoutInflater listContainer;  
        private List<String> list;
         
        public MyAdapter( List<String> data) {   
            list = data;
            listContainer = LayoutInflater.from(context);  //创建视图容器并设置上下文  
        }  
  
        @Override  
        public int getCount() {  
            return list.size();  
        }  
  
        @Override  
        public Object getItem(int position) {  
            // No item objects or ids are supplied; the click listener reads data by position
            // instead.
            return null;  
        }  
  
        @Override  
        public long getItemId(int position) {  
            return 0;  
        }  
  
         @Override  
         public View getView(int position, View convertView, ViewGroup parent) {  
             
             // A new cell is inflated only when there is no recycled view to reuse.
             ListItemView  listItemView = null;     
             if (convertView == null) {    
                 listItemView = new ListItemView();      
                     //获取activity_color_adapter布局文件的视图  
                     convertView = listContainer.inflate(R.layout.activity_color_adapter, null);   
                   
                     //获取控件对象  
                   listItemView.text = (TextView)convertView.findViewById(R.id.text);  
                   
                     //设置控件集到convertView  
                     convertView.setTag(listItemView);  
                 }else{  
                   listItemView = (ListItemView)convertView.getTag();   
                 }  
               //设置列表项中控件的属性值
             String color = list.get(position);
             // Only seven-character codes are painted, and Color.parseColor expects "#RRGGBB";
             // other entries keep whatever the recycled view last showed.
             if(!TextUtils.isEmpty(color) && color.trim().length() == 7){
                 listItemView.text.setBackgroundColor(Color.parseColor(color.trim()));
                 listItemView.text .setText("");
             }
             return convertView;  
         }  
    }  

}
