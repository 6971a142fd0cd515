/*
 * Lists birth records saved in UserDatabase and lets the user open one for chart display or delete
 * it with a long press. Loading reads each cursor row by column index into a FavoriteRecord, then
 * parseCollectionFields splits the '#'-joined date strings into numeric fields. Opening a record
 * copies its fields into AppConfig static fields and starts BzShowForm. Deleting removes the
 * database row first and then the list entry. The records live in a public static list that
 * onDestroy clears, and onResume redraws when AppConfig.collectionChanged is 1.
 */
package com.example.mls.mdspaipan.Us;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.Util.UserDatabase;
import com.example.mls.mdspaipan.bazi.BzShowForm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserCollectionListForm extends Activity {
    /**
     * The adapter holds this same list object, so changes show once notifyDataSetChanged is
     * called.
     */
    public static ArrayList<FavoriteRecord> collections= new ArrayList<FavoriteRecord>();
    CollectionAdapter adapter=null;
    boolean inLongPress=false;
    int pendingPos=0;
    int pendingId=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_collection_list_form);
        ImageView titleBackView = (ImageView) findViewById(R.id.userlist_title_back_iv);
        ListView listView = (ListView) findViewById(R.id.userlist_userlist_lv);
        adapter = new CollectionAdapter(this,collections);

        // A null cursor shows the damaged-data dialog; a successful load with no entries shows the
        // empty dialog, which closes the form.
        if(loadFromDatabase()) {
            listView.setAdapter(adapter);
            if(collections.size()<1)
                showEmptyDialog();
        }
        else showDamagedDialog();

        titleBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeForm();
            }
        });


        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The flag is set only around showItemMenu, which returns at once after showing
                // the menu.
                inLongPress=true;
                showItemMenu(position);
                inLongPress=false;
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if(!inLongPress)
                    openDetail(position);
            }

        });
    }


    private boolean loadFromDatabase(){
        boolean res=false;
        UserDatabase db=new UserDatabase();
        Cursor cursor = db.queryUsersSorted();
        // A null cursor reports failure, which onCreate shows as damaged data.
        if(cursor==null) {
            db.close();
            return res;
        }
        int count = cursor.getCount();
        // With no rows it returns true without clearing the list, so whatever the static list
        // already holds is kept.
        if(count==0){
            cursor.close();
            db.close();
            res=true;
            return res;
        }
        else {
            // Cleared before refilling so loading again does not duplicate entries.
            collections.clear();
        }

        while(cursor.moveToNext()) {
            FavoriteRecord u = new FavoriteRecord();
            // Columns are read by fixed index; indexes 11 to 18 are not read here.
            u.id = cursor.getInt(0);
            u.userName = cursor.getString(1);
            u.sex = cursor.getInt(2);
            u.solarBirthday = cursor.getString(3);
            u.lunarBirthday = cursor.getString(4);
            int solarFlag = cursor.getInt(5);
            // The flag columns store 1 for true; any other value, including 0, becomes false.
            if (solarFlag == 1)
                u.isSolar = true;
            else
                u.isSolar = false;
            int realTimeFlag = cursor.getInt(6);
            if (realTimeFlag == 1)
                u.realTime = true;
            else
                u.realTime = false;

            u.realCity = cursor.getString(7);


            int leap = cursor.getInt(8);
            if (leap == 1)
                u.leapMonth = true;
            else
                u.leapMonth = false;

            int zaowanFlag = cursor.getInt(9);
            if(zaowanFlag==1)
                u.zaowanTime=true;
            else
                u.zaowanTime=false;

            int summerFlag= cursor.getInt(10);
            if(summerFlag==1)
                u.summerTime=true;
            else
                u.summerTime=false;

            u.analysis = cursor.getString(19);
            u.share = cursor.getInt(20);

            // Column 21 is taken as milliseconds since the epoch and formatted in the device's
            // default time zone.
            long c_date = cursor.getLong(21);
            Date date = new Date(c_date);
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            u.saveTimeText = sf.format(date);
            u.fromDatabase=true;
            collections.add(u);
        }
        cursor.close();
        db.close();
        // Numeric date fields are filled only after every row is in the list.
        parseCollectionFields();
        res=true;
        return res;
    }

    private void parseCollectionFields() {
        int count= collections.size();
        FavoriteRecord cur;
        for(int i = 0; i< count; i++){
            cur= collections.get(i);
            String s = cur.solarBirthday.trim();
            String p = cur.lunarBirthday.trim();

            // Needs more than 5 characters and exactly 5 '#'-separated parts, e.g.
            // "1990#5#12#8#30" gives year 1990, month 5, day 12, hour 8, minute 30; other shapes
            // leave the fields unchanged.
            if(s.length()>5) {
                String[] sols = s.split("#");
                if(sols.length==5) {
                    cur.solarYear = Integer.parseInt(sols[0].trim());
                    cur.solarMonth = Integer.parseInt(sols[1].trim());
                    cur.solarDay = Integer.parseInt(sols[2].trim());
                    cur.hour= Integer.parseInt(sols[3].trim());
                    cur.minute= Integer.parseInt(sols[4].trim());
                }
            }

            if(p.length()>5) {
                String[] nongs = p.split("#");
                if(nongs.length==5) {
                    cur.lunarYear = Integer.parseInt(nongs[0].trim());
                    cur.lunarMonth = Integer.parseInt(nongs[1].trim());
                    cur.lunarDay = Integer.parseInt(nongs[2].trim());
                    // When both strings parse, the lunar hour and minute replace the solar ones.
                    cur.hour = Integer.parseInt(nongs[3].trim());
                    cur.minute = Integer.parseInt(nongs[4].trim());
                }
            }
        }
    }


    /**
     * getItem returns null and getItemId returns 0, so click handlers use the position as an index
     * into collections.
     */
    class CollectionAdapter extends BaseAdapter{
        Activity context = null;
        List<FavoriteRecord> us = null;

        CollectionAdapter(Activity context, List<FavoriteRecord> us){
            this.context = context;
            this.us = us;
        }

        @Override
        public int getCount() {
            return us.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertview, ViewGroup parent) {
            LayoutInflater inflater= context.getLayoutInflater();
            // A new row view is inflated on every call; convertview is not reused.
            View view = inflater.inflate(R.layout.user_list_item,null);
            TextView nameView = (TextView) view.findViewById(R.id.user_list_item_name_iv);
            TextView createView = (TextView) view.findViewById(R.id.user_list_item_inputtime_iv);
            TextView collectView = (TextView) view.findViewById(R.id.user_list_item_collecttime_iv);
            TextView analysisView=(TextView)view.findViewById(R.id.user_list_item_analysize_tv);

            FavoriteRecord u = us.get(position);

            int g= us.get(position).sex;

            String sex="女";
            // A sex value of 1 shows 男; any other value shows 女.
            if(g==1)
                sex="男";

            String name=u.userName;
            // An empty city gives "<name>(男)"; otherwise the city follows the sex, as in
            // "<name>(男,<city>)".
            if(u.realCity.length()>0)
                name+="("+sex+","+u.realCity+")";
            else
                name+="("+sex+")";
            String collectTime = "收藏时间:"+u.saveTimeText;
            String createTime;

            boolean isSolar= u.isSolar;
            boolean leap=u.leapMonth;
            // Numbers are not padded: hour 8 and minute 5 show as "8:5".
            String hour=u.hour+":"+u.minute;
            // isSolar picks the solar date; otherwise the lunar date is shown, with 润 before the
            // month when leapMonth is set.
            if(isSolar)
                createTime = "阳历:"+u.solarYear+"年"+u.solarMonth+"月"+u.solarDay+"日 "+hour;
            else if(leap)
                createTime="农历:"+u.lunarYear+"年"+ "润" + u.lunarMonth+"月"+u.lunarDay+"日 "+hour;
            else
                createTime="农历:"+u.lunarYear+"年" + u.lunarMonth+"月"+u.lunarDay+"日 "+hour;

            createTime=createTime+" "+u.dateSuffix;

            // long analysis texts are cut to 18 characters
            String a=u.analysis;
            // A 21-character text shows its first 18 characters plus "...", 21 in all; a
            // 20-character text is shown whole.
            if(a.length()>20){
                a=a.substring(0,18);
                a=a+"...";
            }

            nameView.setText(name);
            createView.setText(createTime);
            collectView.setText(collectTime);
            analysisView.setText(a);

            return view;
        }
    }

    private void showDamagedDialog(){
        new AlertDialog.Builder(this)
                .setTitle("收藏提示")
                .setIcon(R.drawable.mds_note)
                .setMessage("收藏用户数据损坏！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        closeForm();
                    }
                })
                .show();
    }

    private void closeForm(){
        this.finish();
    }

    private void openDetail(int position){
        FavoriteRecord cur= collections.get(position);

        // The chart screen gets its input only through these AppConfig static fields, which are
        // all set before the activity starts.
        AppConfig.inputIsSolar=cur.isSolar;
        AppConfig.mzName=cur.userName;
        AppConfig.inputTime=cur.inputTime;
        AppConfig.gender=cur.sex;
        AppConfig.useTrueSolarTime=cur.realTime;
        AppConfig.trueSolarCity=cur.realCity;

        // Solar and lunar dates are copied separately; the hour and minute are shared by both.
        AppConfig.birthYear=cur.solarYear;
        AppConfig.birthMonth=cur.solarMonth;
        AppConfig.birthDay=cur.solarDay;
        AppConfig.lunarYear=cur.lunarYear;
        AppConfig.lunarMonth=cur.lunarMonth;
        AppConfig.lunarDay=cur.lunarDay;

        AppConfig.birthHour=cur.hour;
        AppConfig.birthMinute=cur.minute;

        AppConfig.lunarLeapMonth=cur.leapMonth;
        AppConfig.lateZiShi=cur.zaowanTime;
        AppConfig.daylightSaving=cur.summerTime;
        AppConfig.collected=true;

        AppConfig.recordType=cur.share;
        // Records which list position the opened chart came from.
        AppConfig.collectionIndex=position;

        Intent bz=new Intent(UserCollectionListForm.this,BzShowForm.class);
        startActivity(bz);
    }

    private void showItemMenu(final int position){
        final String[] options = { "删除此例子"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(options, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                if(which==0)
                    confirmDelete(position);
            }

        });
        builder.show();
    }


    private void confirmDelete(final int position){
        // The position is kept in a field, and the confirm button deletes the entry at
        // deleteIndex.
        deleteIndex=position;
        String name= collections.get(position).userName;
        String content="确定删除："+name;
        new AlertDialog.Builder(this)
                .setTitle("删除")
                .setIcon(R.drawable.mds_note)
                .setMessage(content)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        deleteItem(deleteIndex);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }


    private void deleteItem(int position){
        FavoriteRecord user= collections.get(position);
        int uid=user.id;
        // The database row is removed first, and the list entry only on success, so list and table
        // stay matched.
        if(removeFromDatabase(uid)==false)
            Toast.makeText(this,"删除失败",Toast.LENGTH_SHORT).show();
        else {
            collections.remove(position);
            adapter.notifyDataSetChanged();
            Toast.makeText(this,"删除成功",Toast.LENGTH_SHORT).show();
        }
    }


    private boolean removeFromDatabase(int id){
        boolean res=false;

        UserDatabase db=new UserDatabase();
        // A database that failed to open counts as a failed delete.
        if(db.isOpen()==false) {
            db.close();
            return res;
        }

        int aff=db.deleteUserById(id);
        // Fewer than one affected row, such as an id no longer in the table, counts as failure.
        if(aff<1)
        {
            db.close();
            return res;
        }

        db.close();

        res=true;
        return res;
    }

    int deleteIndex=0;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the static list so the next screen starts without this screen's records.
        collections.clear();
    }

    private void showEmptyDialog(){
        new AlertDialog.Builder(this)
                .setTitle("收藏提示")
                .setIcon(R.drawable.mds_note)
                .setMessage("暂无收藏用户！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        closeForm();
                    }
                })
                .show();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Only redraws the current list and resets the flag to 0; the database is not read again.
        if(AppConfig.collectionChanged==1){
            adapter.notifyDataSetChanged();
            AppConfig.collectionChanged=0;
        }
    }
}
