/*
 * Builds a practice from a title, a bz string returned by another activity and up to five
 * multiple-choice questions, then submits it. The panels appear in order: onCreate hides the bz
 * row, the question list and the submit panel. Saving a title shows the bz row, a non-empty bz
 * result shows the question list, and the first saved question shows the submit panel. Questions
 * live in the in-memory list that QuestionAdapter renders, with a trailing "add" row while there
 * is room. Submitting URL-encodes the title, bz, birth settings from AppConfig and question JSON
 * into a body for startLoad, and the response is handled in onStateOne or onStateTwo.
 */
package com.example.mls.mdspaipan.Us;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.Util.StateActivity;
import com.example.mls.mdspaipan.Util.UserSession;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PracticeInput extends StateActivity {

    /**
     * Looked up once in onCreate. The show and hide helpers toggle the visibility of these panels.
     */
    LinearLayout titleRow=null,questionListLayout=null,submitLayout=null;
    RelativeLayout bzRow=null;
    ListView questionListView=null;
    TextView titleView=null,bzView=null;

    /**
     * These belong to the question dialog view and stay null until createQuestionView first runs,
     * so fillForm and clearQuestionForm may only be called after it.
     */
    EditText questionEt,op1Et,op2Et,op3Et,op4Et;
    Spinner answerSpinner;

    QuestionAdapter adapter=null;

    String title = "";
    /**
     * Caps the list. getCount adds the "add" row only below this cap, so with five questions no
     * row is left for adding another.
     */
    int maxQuestions=5;
    ArrayList<Question> questions=new ArrayList<Question>();

    /**
     * These mirror the panels' visibility so each show or hide touches the views only on a change.
     * They start false, which is why collapsePanels in onCreate really hides the panels.
     */
    boolean bzHidden = false,questionListHidden=false,submitHidden=false;

    Dialog questionDialog=null;
    View questionDialogView=null;

    /**
     * Question opened for editing. saveQuestion changes this object in place, so the list picks up
     * the edit on the next refresh.
     */
    Question editingQuestion =null;

    /**
     * Set by showQuestionDialog and read by saveQuestion to choose between appending a new
     * question and updating editingQuestion.
     */
    boolean addingNew=true;
    /**
     * Mirrors the spinner position: 0 is the "set answer" prompt, meaning no answer yet, and 1 to
     * 4 map to op1 to op4.
     */
    int answerIndex=0;

    TextView sampleToggleTv=null;
    LinearLayout sampleLayout=null;

    boolean sampleShown=false;

    Dialog titleDialog=null;
    EditText titleEt=null;

    /**
     * Tags the BzTimeInput launch so onActivityResult can match the returned result.
     */
    final int  requestCode=99;

    private void showSubmitSuccess(){
        Toast.makeText(this,"提交成功！",Toast.LENGTH_SHORT).show();
    }

    private void showSubmitFailure(){
        Toast.makeText(this,"提交失败！",Toast.LENGTH_SHORT).show();
    }

    private void close(){
        finish();
    }

    /**
     * number is the 1-based list position. answer uses the spinner indices, so 2 means op2.
     */
    class Question{
        int number=0;
        String question="";
        String op1="";
        String op2="";
        String op3="";
        String op4="";
        int answer=0;
    }

    /**
     * Loads a stored question into the dialog. The spinner position equals question.answer because
     * both use the same 0 to 4 indices.
     */
    private void fillForm(Question question){
        questionEt.setText(question.question);
        op1Et.setText(question.op1);
        op2Et.setText(question.op2);
        op3Et.setText(question.op3);
        op4Et.setText(question.op4);
        answerSpinner.setSelection(question.answer);
    }

    class QuestionAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            // With 3 questions this returns 4, the last row being "add". With 5 it returns 5 and
            // shows no "add" row.
            int result=questions.size();
            if(result<maxQuestions){
                result++;
            }
            return result;
        }

        @Override
        public Object getItem(int position) {
            // The list handlers work from the position alone, so no item or id is supplied.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on each call.
            LinearLayout ll=(LinearLayout)getLayoutInflater().inflate(R.layout.question_list_item,null);
            TextView titleTv=(TextView)ll.findViewById(R.id.question_list_item_q_title_tv);
            // Any position at or past the list size is the trailing "add" row, drawn in grey.
            if(position<questions.size()){
                Question question=questions.get(position);
                titleTv.setText(question.number+". "+question.question);
            }else{
                titleTv.setText("点击添加问题");
                titleTv.setTextColor(Color.rgb(128,128,128));
            }
            return ll;
        }
    }

    /**
     * Run at startup so that only the title row is visible until a title is saved.
     */
    private void collapsePanels(){
        hideBzPanel();
        hideQuestionList();
        hideSubmitPanel();
    }

    private void hideBzPanel(){
        if(!bzHidden){
            bzRow.setVisibility(View.GONE);
            bzHidden =true;
        }
    }

    private void showBzPanel(){
        if(bzHidden){
            bzRow.setVisibility(View.VISIBLE);
            bzHidden =false;
        }
    }

    private void openQuestionAt(int pos){
        showQuestionDialog(pos);
    }

    private void showQuestionList(){
        if(questionListHidden){
            questionListLayout.setVisibility(View.VISIBLE);
            questionListView.setVisibility(View.VISIBLE);
            questionListHidden=false;
        }
    }

    /**
     * The dialog and its form are built on the first call and reused afterwards, so later calls
     * only refill or clear the fields. A position inside the list edits that question. Any other
     * position, such as the "add" row, starts a blank new one.
     */
    private void showQuestionDialog(int pos){
        addingNew=true;
        if(questionDialog==null){
            questionDialog=new Dialog(this, R.style.qustionInputDialog);
        }
        if(questionDialogView==null){
            questionDialogView=createQuestionView();
            questionDialog.setContentView(questionDialogView);
        }
        if(pos<questions.size()){
            addingNew=false;
            editingQuestion =questions.get(pos);
            fillForm(editingQuestion);
        }else{
            clearQuestionForm();
        }
        // Removes the decor padding and sets full width with height fitted to the content, so the
        // form spans the screen.
        final Window window = questionDialog.getWindow();
        View dv=window.getDecorView();
        dv.setPadding(0,0,0,0);
        WindowManager.LayoutParams wlp=window.getAttributes();
        wlp.width= LinearLayout.LayoutParams.MATCH_PARENT;
        wlp.height=LinearLayout.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
        questionDialog.show();
    }

    private void hideQuestionList(){
        if(!questionListHidden){
            questionListLayout.setVisibility(View.GONE);
            questionListView.setVisibility(View.GONE);
            questionListHidden=true;
        }
    }

    /**
     * A long press on the "add" row does nothing, because there is no question to delete.
     */
    private void onQuestionLongPress(final int pos){
        if(pos<questions.size()){
            confirmDelete(pos);
        }
    }

    private void showSubmitPanel(){
        if(submitHidden){
            submitLayout.setVisibility(View.VISIBLE);
            submitHidden=false;
        }
    }

    /**
     * pos is captured when the prompt opens, and the question at that index is removed on confirm.
     */
    private void confirmDelete(final int pos){
        AlertDialog.Builder dlg=new AlertDialog.Builder(this);
        dlg.setMessage("删除此问题吗？");
        dlg.setNegativeButton("取消",null).setPositiveButton("确定",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeQuestion(pos);
            }
        }).show();
    }

    private void hideSubmitPanel(){
        if(!submitHidden){
            submitLayout.setVisibility(View.GONE);
            submitHidden=true;
        }
    }

    /**
     * The questions left are numbered again from 1, so a question added later takes the next
     * number.
     */
    private void removeQuestion(int pos){
        if(pos<questions.size()){
            questions.remove(pos);
            for(int i=0;i<questions.size();i++){
                questions.get(i).number=i+1;
            }
            // Hiding the submit panel when the last question is removed leaves nothing to tap for
            // submitting an empty practice. Adding a question shows it again.
            if(questions.size()==0){
                hideSubmitPanel();
            }
        }
        // The list is refreshed even when pos was out of range.
        refreshList();
    }

    private void openNote(){
        Intent ii=new Intent(this,PracticeInputNote.class);
        startActivity(ii);
    }

    /**
     * Entry 0 is a prompt, not an option, so positions 1 to 4 line up with op1 to op4. Each
     * selection is copied into answerIndex for saveQuestion to read.
     */
    private void setupAnswerSpinner(){
        String[]ss=new String[]{"点击设置答案","选项1","选项2","选项3","选项4"};
        ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,ss);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        answerSpinner.setAdapter(adapter);
        answerSpinner.setPrompt("点击设置答案");
        answerSpinner.setSelection(0,true);
        answerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                answerIndex=position;
                Log.v("test","ans "+answerIndex);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void dismissQuestionDialog(){
        if(questionDialog!=null){
            questionDialog.dismiss();
        }
    }

    private void refreshList(){
        adapter.notifyDataSetChanged();
    }

    private void showAddedHint(){
        AlertDialog.Builder dlg=new AlertDialog.Builder(this);
        dlg.setMessage("问题添加成功，长按问题进行删除").setPositiveButton("确定",null).show();
    }

    /**
     * The checks run in order: non-empty question text, an answer chosen, at least two non-empty
     * options, then a non-empty option at the answer's slot. Gaps are allowed. For example, op1
     * and op4 filled with answer 4 passes, but op1 and op3 filled with answer 2 fails the last
     * check.
     */
    private void saveQuestion(){
        String questionStr=questionEt.getEditableText().toString().trim();
        String op1=op1Et.getEditableText().toString().trim();
        String op2=op2Et.getEditableText().toString().trim();
        String op3=op3Et.getEditableText().toString().trim();
        String op4=op4Et.getEditableText().toString().trim();
        if(questionStr.length()>0){
            if(answerIndex>0){
                int count=0;
                if(op1.length()>0){
                    count++;
                }
                if(op2.length()>0){
                    count++;
                }
                if(op3.length()>0){
                    count++;
                }
                if(op4.length()>0){
                    count++;
                }
                // count counts the filled options, wherever they sit among the four.
                if(count>=2){
                    if((answerIndex==1)&&(op1.length()<1)){
                        Toast.makeText(this,"答案对应的选项不能为空",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if((answerIndex==2)&&(op2.length()<1)){
                        Toast.makeText(this,"答案对应的选项不能为空",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if((answerIndex==3)&&(op3.length()<1)){
                        Toast.makeText(this,"答案对应的选项不能为空",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if((answerIndex==4)&&(op4.length()<1)){
                        Toast.makeText(this,"答案对应的选项不能为空",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(addingNew){  //添加新问题
                        Question question=new Question();
                        // size+1 matches the new question's position because removeQuestion
                        // renumbers the rest after each delete.
                        question.number=questions.size()+1;
                        question.question=questionStr;
                        question.op1=op1;
                        question.op2=op2;
                        question.op3=op3;
                        question.op4=op4;
                        question.answer=answerIndex;
                        questions.add(question);
                        showSubmitPanel();
                        showAddedHint();
                    }else{
                        // The edited object is the one held in questions, so its number and place
                        // stay the same.
                        if(editingQuestion !=null){
                            editingQuestion.question=questionStr;
                            editingQuestion.op1=op1;
                            editingQuestion.op2=op2;
                            editingQuestion.op3=op3;
                            editingQuestion.op4=op4;
                            editingQuestion.answer=answerIndex;
                        }
                    }
                    // Reached only when every check passed. Each failed check shows a toast and
                    // leaves the dialog open with the input kept.
                    dismissQuestionDialog();
                    refreshList();
                }else{
                    Toast.makeText(this,"至少输入两个选项",Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(this,"请设置答案",Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(this,"请输入问题",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows or hides the sample inside the question dialog and swaps the link text. sampleShown
     * persists across openings because the dialog view is reused.
     */
    private void toggleSample(){
        if(!sampleShown){
            sampleShown=true;
            sampleLayout.setVisibility(View.VISIBLE);
            sampleToggleTv.setText("收起示例");
        }else{
            sampleShown=false;
            sampleLayout.setVisibility(View.GONE);
            sampleToggleTv.setText("查看示例");
        }
    }

    /**
     * Inflates the question form and binds its fields and buttons. Save runs saveQuestion, which
     * closes the dialog only on valid input, while close dismisses without saving.
     */
    private View createQuestionView(){
        LinearLayout child=(LinearLayout)getLayoutInflater().inflate(R.layout.question_input_lo,null);
        sampleToggleTv=(TextView)child.findViewById(R.id.question_input_show_sample_tv);
        sampleLayout=(LinearLayout)child.findViewById(R.id.question_input_sample_ll);
        questionEt=(EditText)child.findViewById(R.id.question_input_question_et);
        op1Et=(EditText)child.findViewById(R.id.question_input_op1_et);
        op2Et=(EditText)child.findViewById(R.id.question_input_op2_et);
        op3Et=(EditText)child.findViewById(R.id.question_input_op3_et);
        op4Et=(EditText)child.findViewById(R.id.question_input_op4_et);
        answerSpinner=(Spinner) child.findViewById(R.id.question_input_answer_sp);
        LinearLayout saveLl=(LinearLayout)child.findViewById(R.id.question_input_dlg_save_ll);
        LinearLayout closeLl=(LinearLayout)child.findViewById(R.id.question_input_dlg_close_ll);
        sampleToggleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSample();
            }
        });
        saveLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveQuestion();
            }
        });
        closeLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissQuestionDialog();
            }
        });
        // The sample starts hidden, matching sampleShown's initial false.
        sampleLayout.setVisibility(View.GONE);
        // Must come after answerSpinner is assigned above.
        setupAnswerSpinner();
        return child;
    }

    /**
     * Resetting the spinner to 0 puts it back on the prompt, meaning no answer yet.
     */
    private void clearQuestionForm(){
        questionEt.setText("");
        op1Et.setText("");
        op2Et.setText("");
        op3Et.setText("");
        op4Et.setText("");
        answerSpinner.setSelection(0);
    }

    private void dismissTitleDialog(){
        if(titleDialog!=null){
            titleDialog.dismiss();
        }
    }

    /**
     * Trims the entered title. A blank title shows a toast and keeps the dialog open. A non-blank
     * one updates the title row, closes the dialog and reveals the bz row.
     */
    private void saveTitle(){
        if(titleEt!=null){
            title= titleEt.getEditableText().toString();
            if(title!=null){
                title=title.trim();
                if(title.length()>0){
                    titleView.setText(title);
                    dismissTitleDialog();
                    showBzPanel();
                }else{
                    Toast.makeText(this,"标题不可为空",Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(this,"标题不可为空",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A new dialog is built on each call and prefilled with the current title, so reopening lets
     * the user edit it.
     */
    private void showTitleDialog(){
        titleDialog=new Dialog(this,R.style.qustionInputDialog);
        titleDialog.setContentView(R.layout.practice_title_input_dlg);
        titleEt=(EditText)titleDialog.findViewById(R.id.practice_input_title_dlg_title_et);
        if(title!=null){
            titleEt.setText(title.trim());
        }
        LinearLayout sureLl=(LinearLayout)titleDialog.findViewById(R.id.practice_input_title_dlg_ok_ll);
        LinearLayout cancelLl=(LinearLayout)titleDialog.findViewById(R.id.practice_input_title_dlg_cancle_ll);
        sureLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTitle();
            }
        });
        cancelLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissTitleDialog();
            }
        });

        final Window window = titleDialog.getWindow();
        View dv=window.getDecorView();
        dv.setPadding(0,0,0,0);
        WindowManager.LayoutParams wlp=window.getAttributes();
        wlp.width= LinearLayout.LayoutParams.MATCH_PARENT;
        wlp.height=LinearLayout.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
        titleDialog.show();
    }

    /**
     * The returned bz text is read in onActivityResult, matched by requestCode.
     */
    private void openBzInput(){
        Intent ii=new Intent(this,BzTimeInput.class);
        startActivityForResult(ii,requestCode);
    }

    /**
     * Copies the birth settings held in AppConfig into one JSON object under the server's short
     * keys. It returns null if building the object throws.
     */
    private String buildBirthJson(){
        String result=null;
        JSONObject jo=new JSONObject();
        try {
            jo.put("name", AppConfig.mzName);
            jo.put("y_y",AppConfig.birthYear);
            jo.put("y_m",AppConfig.birthMonth);
            jo.put("y_d",AppConfig.birthDay);
            jo.put("hour",AppConfig.birthHour);
            jo.put("minite",AppConfig.birthMinute);
            jo.put("n_y",AppConfig.lunarYear);
            jo.put("n_m",AppConfig.lunarMonth);
            jo.put("n_d",AppConfig.lunarDay);
            jo.put("yal",AppConfig.inputIsSolar);
            jo.put("run",AppConfig.lunarLeapMonth);
            jo.put("real",AppConfig.useTrueSolarTime);
            jo.put("zao",AppConfig.lateZiShi);
            jo.put("summer",AppConfig.daylightSaving);
            jo.put("city",AppConfig.trueSolarCity);
            result=jo.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Each question becomes one array entry, for example
     * {"n":1,"q":"...","o1":"...","o2":"...","o3":"","o4":"","an":2}, with empty strings kept for
     * unused options. It returns null if building throws.
     */
    private String buildQuestionsJson(){
        String result=null;
        JSONArray ja=new JSONArray();
        try {
            for (int i=0;i<questions.size();i++){
                Question question=questions.get(i);
                JSONObject jo=new JSONObject();
                jo.put("n",question.number);
                jo.put("q",question.question);
                jo.put("o1",question.op1);
                jo.put("o2",question.op2);
                jo.put("o3",question.op3);
                jo.put("o4",question.op4);
                jo.put("an",question.answer);
                ja.put(jo);
            }
            result=ja.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * It returns null, which submitPractice reports as a data error, when the title is empty or
     * either JSON builder fails.
     */
    private String buildSubmitBody(){
        String result=null;
        if(title!=null){
            if(title.length()>=1){
                String bz=bzView.getText().toString();
                if(bz!=null){
                    bz=bz.trim();
                    String birthJson=buildBirthJson();
                    if(birthJson!=null){
                        String questionsJson=buildQuestionsJson();
                        if(questionsJson!=null){
                            // Values are URL-encoded, so an '&' or '=' in the title or the
                            // questions stays inside its field.
                            String temp="p_title="+Uri.encode(title)+"&p_bz="+Uri.encode(bz);
                            temp+="&p_bz_param="+Uri.encode(birthJson)+"&p_content="+Uri.encode(questionsJson);
                            // The encoded form fields are passed to store.dcParamsWithExtra, and
                            // its return value becomes the request body.
                            result= store.dcParamsWithExtra(temp);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * The request goes through startLoad with request code 0 and a progress message, and the reply
     * is read in onStateOne.
     */
    private void submitPractice(){
        String url=store.submitPracticeUrl();
        String body=buildSubmitBody();
        if(body==null){
            Toast.makeText(this,"数据错误",Toast.LENGTH_SHORT).show();
        }else{
            Log.v("test",url+","+body);
            startLoad(0,url,body,"正在提交...");
        }
    }

    @Override
    protected void onStateOne(int requestCode) {    //这个是API 提交练习之后的回调
        // An r_code of 0 means the practice was accepted: toast and close. Any other code goes to
        // UserSession.handleLoginCode. A reply that cannot be parsed shows the failure toast.
        try {
            JSONObject jo=new JSONObject(getResult());
            int code=jo.getInt("r_code");
            if(code!=0){
                UserSession.handleLoginCode(code,this);
            }else{
                showSubmitSuccess();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showSubmitFailure();
        }
    }

    @Override
    protected void onStateTwo(int requestCode) {
        // Reports submit failure.
        showSubmitFailure();
    }

    @Override
    protected void onStateThree(int requestCode) {

    }

    @Override
    protected void onStateFour(int requestCode) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("test","p i onActivityResult");
        // Only result code 3 carries a bz string. Other results, such as leaving BzTimeInput
        // without saving, leave the screen unchanged.
        if(resultCode==3){
            if(requestCode==this.requestCode){
                String bzStr=data.getStringExtra("bz_str");
                Log.v("test","p i bz_time_input:\n"+bzStr);
                if(bzStr!=null){
                    // A non-empty bz string is shown and unlocks the question list. An empty one
                    // is ignored.
                    if(bzStr.length()>0){
                        bzView.setText(bzStr);
                        showQuestionList();
                    }
                }
            }else{
                Log.v("test","p i bz_time_input:"+requestCode);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the views and click handlers, attaches the adapter, then collapses every panel but
        // the title row.
        setContentView(R.layout.activity_practice_input);
        titleRow=(LinearLayout)findViewById(R.id.practice_input_title_input_rl);
        bzRow=(RelativeLayout)findViewById(R.id.practice_input_bz_input_rl);
        questionListLayout=(LinearLayout)findViewById(R.id.practice_input_question_input_ll);
        submitLayout=(LinearLayout)findViewById(R.id.practice_input_submit_ll);
        ImageView backIv=(ImageView)findViewById(R.id.practice_input_title_back_iv);
        TextView noteTv=(TextView)findViewById(R.id.practice_input_note_tv);
        questionListView=(ListView)findViewById(R.id.practice_input_question_lv);
        titleView=(TextView)findViewById(R.id.practice_input_title_input_tv);
        bzView=(TextView)findViewById(R.id.practice_input_bz_input_tv);
        noteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNote();
            }
        });
        questionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openQuestionAt(position);
            }
        });
        questionListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onQuestionLongPress(position);
                // Returning true consumes the long press, so the item click that opens the
                // question dialog does not also fire.
                return true;
            }
        });
        titleRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTitleDialog();
            }
        });
        bzRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBzInput();
            }
        });
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        submitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPractice();
            }
        });
        adapter=new QuestionAdapter();
        questionListView.setAdapter(adapter);
        collapsePanels();
    }
}
