/*
 * Shows one practice problem: a title, a chart text that can open the full chart form, and up to
 * five four-option questions, fetched by problem id and answered through a dialog per question.
 * The three network calls (detail, submit or update, and statistics) are started with codes 0, 1
 * and 2 and routed back through onStateOne to the matching handler. The problem's flag chooses the
 * mode: in answering mode the user picks options and submits them. When flag is 2 the screen
 * becomes read-only review, marking each answer right or wrong and offering respondent statistics.
 * The questions list is the shared state that the adapter, dialogs, parameter builders and
 * saved-answer parser all read or write.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.Util.StateActivity;
import com.example.mls.mdspaipan.Util.UserSession;
import com.example.mls.mdspaipan.bazi.BzShowForm;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the problem fields, the question list and cached statistics for the lifetime of the
 * screen; all state lives in plain fields, so it is not kept across recreation.
 */
public class PracticeShow extends StateActivity {

    /**
     * Comes from the launching intent; -1 means no id was passed, and loadPractice then refuses to
     * request anything.
     */
    int problemId=-1;//p_id
    String title="";//p_title;
    String bzText = "";//p_bz 八字
    String bzParam = "";//p_bz_param
    String content="";//p_content
    /**
     * Only the value 2 is tested (see isStaticMode); any other value leaves the screen in
     * answering mode.
     */
    int flag = 0;//p_flag
    /**
     * Echoed back unchanged as p_e_t in both submit and update requests.
     */
    long endTime=0;//p_e_t


    TextView titleView = null;
    TextView bzView = null;
    TextView ppView = null;
    ListView questionList = null;
    LinearLayout submitLayout;
    /**
     * The saved-answer string must split into exactly this many parts; it also matches the five
     * answer slots sent to the server.
     */
    int maxQuestionCount = 5;
    ArrayList<QuestionItem> questions = new ArrayList<>();
    AnswerAdapter adapter = null;
    TextView staticButton = null;


    /**
     * Set only after a statistics response parses fully, so later button taps reuse the counts
     * without another request.
     */
    boolean isStaticLoaded = false;
    int totalRespondents = 0;//t_as
    /**
     * s_0 to s_5 count respondents by how many questions they got right; r_1 to r_5 below count
     * respondents who got each question right.
     */
    int zeroCorrectCount = 0;    //s_0
    int oneCorrectCount = 0;    //s_1
    int twoCorrectCount = 0;    //s_2
    int threeCorrectCount = 0;    //s_3
    int fourCorrectCount = 0;    //s_4
    int fiveCorrectCount = 0;    //s_5

    int question1CorrectCount = 0; //r_1
    int question2CorrectCount = 0; //r_2
    int question3CorrectCount = 0; //r_3
    int question4CorrectCount = 0; //r_4
    int question5CorrectCount = 0; //r_5


    /**
     * Mirrors the submit panel's visibility so showSubmitPanel and hideSubmitPanel change it only
     * when the state actually flips.
     */
    boolean submitPanelHidden = false;
    /**
     * Spinner position of the open question dialog: 0 is the placeholder, 1 to 4 are the options;
     * copied into the question only when the user saves.
     */
    int selectedOption = 0;
    /**
     * The question whose dialog is open; it keeps its old value if selectQuestion gets an
     * out-of-range index.
     */
    QuestionItem currentQuestion = null;
    Dialog questionDialog = null;
    Dialog staticDialog = null;

    /**
     * The user's earlier answers as numbers joined by '#', one slot per question position.
     */
    String answersRaw="";//p_ans
    /**
     * True only when answersRaw parsed completely; it makes the submit button send an update
     * instead of a first submission.
     */
    boolean hasSavedAnswers = false;

    /**
     * Builds a fresh statistics view from the cached counts each time, listing per-question lines
     * only for questions that exist, so three questions give three lines even though five counts
     * are stored.
     */
    private View buildStaticDialogView(){
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.practice_static_dlg, null);
        TextView ans = (TextView)layout.findViewById(R.id.practice_s_dlg_t_answers_tv);
        TextView s1 = (TextView)layout.findViewById(R.id.practice_s_dlg_s_s1_tv);
        TextView s2 = (TextView)layout.findViewById(R.id.practice_s_dlg_s_s2_tv);
        LinearLayout closeLayout = (LinearLayout) layout.findViewById(R.id.practice_s_dlg_close_ll);
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissStaticDialog();
            }
        });

        String cAns="答题人数："+totalRespondents;
        String cs1="答对5个题的共"+fiveCorrectCount+"人\n";
        cs1+="答对4个题的共"+fourCorrectCount+"人\n";
        cs1+="答对3个题的共"+threeCorrectCount+"人\n";
        cs1+="答对2个题的共"+twoCorrectCount+"人\n";
        cs1+="答对1个题的共"+oneCorrectCount+"人\n";
        cs1+="答对0个题的共"+zeroCorrectCount+"人\n";

        String cs2="";
        int qCount = questions.size();
        if (qCount>=1)
            cs2+="答对第1题的共"+question1CorrectCount+"人\n";
        if (qCount>=2)
            cs2+="答对第2题的共"+question2CorrectCount+"人\n";
        if (qCount>=3)
            cs2+="答对第3题的共"+question3CorrectCount+"人\n";
        if (qCount>=4)
            cs2+="答对第4题的共"+question4CorrectCount+"人\n";
        if (qCount>=5)
            cs2+="答对第5题的共"+question5CorrectCount+"人\n";

        ans.setText(cAns);
        s1.setText(cs1);
        s2.setText(cs2);

        return layout;
    }

    /**
     * Creates a new dialog on each call with zero decor padding and full screen width; the field
     * holds only the latest one, which is the one the close button dismisses.
     */
    private void showStaticDialog(){
        staticDialog = new Dialog(this,R.style.qustionInputDialog);
        staticDialog.setContentView(buildStaticDialogView());
        Window dialogWindow = staticDialog.getWindow();
        View dkv = dialogWindow.getDecorView();
        dkv.setPadding(0,0,0,0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;   //宽度
        lp.height= WindowManager.LayoutParams.WRAP_CONTENT;  //高度
        dialogWindow.setAttributes(lp);
        staticDialog.show();
    }

    /**
     * Handles the code-0 detail response: reads the problem fields, fills the header, parses the
     * questions, then overlays any saved answers and refreshes the list.
     */
    private void onDetailSucceed(){
        try{
            JSONObject json = new JSONObject(getResult());
            int rCode = json.getInt("r_code");

            // A non-zero code is passed first to the session helper; the generic error toast
            // appears only when that helper reports it did not handle the code.
            if (rCode!=0){
                //异常
                if (!UserSession.handleLoginCode(rCode,this)){
                    showDataError();
                }
                return;
            }

            // Any missing key throws and falls into the catch, so a partial response leaves the
            // screen showing nothing from it.
            problemId = json.getInt("p_id");
            // The value is discarded, but getString still throws when the key is absent, so the
            // response is rejected without it.
            json.getString("u_id");
            title = json.getString("p_title");
            bzText = json.getString("p_bz");
            bzParam = json.getString("p_bz_param");
            content = json.getString("p_content");
            answersRaw = json.getString("p_ans");
            endTime = json.getLong("p_e_time");
            flag = json.getInt("p_flag");

        }catch (Exception e){
            e.printStackTrace();
            showDataError();
            return;
        }

        // Questions must be parsed before parseSavedAnswers, which writes into the parsed items;
        // if parsing fails the list is not refreshed and the statistics button is not set up.
        showTitle();
        showBz();
        if(parseQuestions()){
            parseSavedAnswers();

            refreshList();
            setupStaticButton();
        }
    }

    /**
     * Handles the code-2 statistics response: copies all eleven counts, marks them cached and
     * opens the statistics dialog straight away.
     */
    private void onStaticSucced(){
        try{
            Log.v("test", "onStaticSucced ans:"+getResult());
            JSONObject json = new JSONObject(getResult());
            int rCode = json.getInt("r_code");

            if (rCode!=0){
                //异常
                if (!UserSession.handleLoginCode(rCode,this)){
                    showDataError();
                }
                return;
            }

            totalRespondents = json.getInt("t_as");
            zeroCorrectCount = json.getInt("s_0");    //s_0
            oneCorrectCount = json.getInt("s_1");    //s_1
            twoCorrectCount = json.getInt("s_2");    //s_2
            threeCorrectCount = json.getInt("s_3");    //s_3
            fourCorrectCount = json.getInt("s_4");    //s_4
            fiveCorrectCount = json.getInt("s_5");    //s_5

            question1CorrectCount = json.getInt("r_1"); //r_1
            question2CorrectCount = json.getInt("r_2"); //r_2
            question3CorrectCount = json.getInt("r_3"); //r_3
            question4CorrectCount = json.getInt("r_4"); //r_4
            question5CorrectCount = json.getInt("r_5"); //r_5

            // Set only after every count was read, so a failed parse leaves the cache empty and
            // the next tap requests again.
            isStaticLoaded = true;

            showStaticDialog();

        }catch (Exception e){
            e.printStackTrace();
            showDataError();
            return;
        }

    }

    /**
     * The first tap fetches statistics and the response handler opens the dialog; later taps show
     * the cached counts.
     */
    private void onStaticButtonClick(){
       if (!isStaticLoaded){
           requestStatics();
       }else {
           showStaticDialog();
       }
    }

    /**
     * The request carries the correct answers of the first five questions (not the user's
     * choices), built by buildAnswerParams.
     */
    private void requestStatics(){
        String urlStr = store.staticSinglePracticeUrl();
        String params = buildAnswerParams();
        if (params!=null){
            Log.v("test","update "+urlStr+","+params);
            startLoad(2,urlStr,params, "正在请求...");
        }else {
            Toast.makeText(this,"数据错误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies saved choices into the questions by position. The string must split into exactly five
     * parts and the list must hold at most five questions; otherwise nothing is copied and the
     * flag stays false.
     */
    private void parseSavedAnswers(){
        hasSavedAnswers = false;
        try{
            // Java's split drops trailing empty parts, so "1#2###" gives two parts and is
            // rejected; "2#0#3#1#4" with three questions sets their choices to 2, 0 and 3 and
            // ignores the rest.
            String[] allAnswers = answersRaw.split("#");
            if (allAnswers.length==maxQuestionCount){

                if (questions.size()>maxQuestionCount){
                    return;
                }

                for (int index =0;index<questions.size();index++){
                    QuestionItem question = questions.get(index);
                    // A non-numeric part throws here; questions before it have already been
                    // changed, but the flag stays false so the next submission is a new one.
                    question.selected = Integer.parseInt(allAnswers[index]);
                }
            }else {
                return;
            }
        }catch (Exception e){
            e.printStackTrace();
            hasSavedAnswers = false;
            return;
        }

        // Reached only when every question received a value.
        hasSavedAnswers = true;
    }

    /**
     * Handles the code-1 response shared by submit and update; success shows a dialog that closes
     * the screen.
     */
    private void onSubmitSucceed(){
        try{
            Log.v("test", "update ans:"+getResult());
            JSONObject json = new JSONObject(getResult());
            int rCode = json.getInt("r_code");
            Log.v("test", "r c"+rCode);
            if (rCode!=0){
                //异常
                if (!UserSession.handleLoginCode(rCode,this)){
                    processSubmitResult(rCode);
                }
                return;
            }

            showSubmitSuccess();
        }catch (Exception e){
            e.printStackTrace();
            showDataError();
        }
    }

    /**
     * Code 9 means answering has ended and gets its own message; every other code gets the generic
     * error.
     */
    private void processSubmitResult(int rcode){

        if (rcode==9){//结束
            Toast.makeText(this,"答题已结束", Toast.LENGTH_SHORT).show();
        }else {
            showDataError();
        }
    }

    private void showSubmitSuccess(){
        new AlertDialog.Builder(this)
                .setMessage("答题成功，截止日期前都可以修改再次提交")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        close();
                    }
                }).show();
    }

    private void close(){
        finish();
    }

    /**
     * Resets the pending choice, fills positions 0 to 4 (placeholder plus four options) and, in
     * answering mode, preselects the current question's saved choice.
     */
    private void setupAnswerSpinner(Spinner spinner){

        selectedOption = 0;

        String[] options = {"点击选择答案", "选项1", "选项2","选项3","选项4"};
        ArrayAdapter<String> adapter;
        adapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,options);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter);
        spinner.setPrompt("点击选择答案");
        // The listener is attached after this, so only later selections, including the
        // preselection below, update selectedOption.
        spinner.setSelection(0, true);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedOption = position;
                Log.v("test","ans "+selectedOption);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Without this, reopening an answered question would show the placeholder and saving it
        // would wipe the earlier choice to 0.
        if (!isStaticMode()){
            if (currentQuestion!=null){
                spinner.setSelection(currentQuestion.selected, true);
            }
        }


    }

    /**
     * Starts the code-0 detail request for the user's mobile number and the problem id; called
     * once from onCreate.
     */
    private void loadPractice(){

        // -1 is the default when the intent carries no id, so no request is made and only a toast
        // is shown.
        if (problemId<0){
            Toast.makeText(this,"数据错误", Toast.LENGTH_SHORT).show();
            return;
        }

        String urlStr = store.querySinglePracticeUrl();
        String params = "u_id=" +UserSession.getMobile() + "&p_id="+problemId;
        if (params!=null){
            Log.v("test",urlStr+","+params);
            startLoad(0,urlStr,params, "正在获取...");
         }else {
            Toast.makeText(this,"数据错误", Toast.LENGTH_SHORT).show();
        }
    }

    private void refreshList(){
        adapter.notifyDataSetChanged();
    }

    /**
     * Adapts the questions list for the ListView, one row per question in list order.
     */
    class AnswerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return questions.size();
        }

        /**
         * Rows are found by position through the item click listener, so no item object or stable
         * id is needed.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates a new row on every call and shows the number, text and answer state; in review
         * mode a right answer is blue and a wrong or missing one is grey.
         */
        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.practice_show_question_list_item, null);
            TextView title = (TextView)layout.findViewById(R.id.question_show_list_item_qtitle_tv);
            TextView state = (TextView)layout.findViewById(R.id.question_show_list_item_qstate_tv);

            if (index < questions.size()){
                QuestionItem question = questions.get(index);
                title.setText((question.number) +". "+question.question);

                String typeStr = "未答";
                state.setTextColor(Color.rgb(128,128,128));
                // Choice 0 or -1 is never greater than 0, so an unanswered question in review mode
                // keeps the grey "未答" text.
                if (isStaticMode()) {
                    if (question.selected==question.answer){
                        typeStr="答对";
                        state.setTextColor(Color.rgb(31,186,243));
                    }else if (question.selected>0){
                        state.setTextColor(Color.rgb(128,128,128));
                        typeStr="答错";
                    }
                }else{
                    // Both -1 (never opened) and 0 (saved on the placeholder) show as unanswered.
                    typeStr = question.selected<1 ? "未答":"答:"+question.selected;
                }
                state.setText(typeStr);

            }

            return layout;
        }

    }

    /**
     * The index comes from the list's click position and normally matches a question; the dialog
     * is shown in every case.
     */
    private void selectQuestion(int index){
        if (index<questions.size()){
            currentQuestion = questions.get(index);
        }
        showQuestionDialog();
    }

    private void dismissQuestionDialog(){
        if (questionDialog!=null){
            questionDialog.dismiss();
        }
    }

    private void dismissStaticDialog(){
        if (staticDialog!=null){
            staticDialog.dismiss();
        }
    }

    /**
     * Builds a new full-width question dialog on each call; dismissQuestionDialog acts only on the
     * most recent one.
     */
    private void showQuestionDialog(){
        questionDialog = new Dialog(this,R.style.qustionInputDialog);
        questionDialog.setContentView(buildQuestionDialogView());
        Window dialogWindow = questionDialog.getWindow();
        View dkv = dialogWindow.getDecorView();
        dkv.setPadding(0,0,0,0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;   //宽度
        lp.height= WindowManager.LayoutParams.WRAP_CONTENT;  //高度
        dialogWindow.setAttributes(lp);
        questionDialog.show();
    }

    /**
     * Fills the question text and four options; answering mode shows the spinner and save button,
     * while review mode hides them and shows the correct option plus the user's own.
     */
    private View buildQuestionDialogView(){
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.practice_show_question_dlg, null);
        TextView question = (TextView)layout.findViewById(R.id.question_show_dlg_question_tv);
        TextView op1 = (TextView)layout.findViewById(R.id.question_show_dlg_op1_tv);
        TextView op2 = (TextView)layout.findViewById(R.id.question_show_dlg_op2_tv);
        TextView op3 = (TextView)layout.findViewById(R.id.question_show_dlg_op3_tv);
        TextView op4 = (TextView)layout.findViewById(R.id.question_show_dlg_op4_tv);
        Spinner spinner = (Spinner) layout.findViewById(R.id.question_show_dlg_answer_sp);
        LinearLayout saveLayout = (LinearLayout) layout.findViewById(R.id.question_show_dlg_save_ll);
        LinearLayout closeLayout = (LinearLayout) layout.findViewById(R.id.question_show_dlg_close_ll);
        LinearLayout answerLayout = (LinearLayout)layout.findViewById(R.id.question_show_dlg_answer_ll);
        LinearLayout rightAnswerLayout = (LinearLayout) layout.findViewById(R.id.question_show_dlg_r_answer_ll);
        TextView rightAnswer = (TextView) layout.findViewById(R.id.question_show_dlg_right_answer_tv);

        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAnswer();
            }
        });

        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissQuestionDialog();
            }
        });

       if (currentQuestion!=null){
           question.setText(currentQuestion.question);
           op1.setText(currentQuestion.option1);
           op2.setText(currentQuestion.option2);
           op3.setText(currentQuestion.option3);
           op4.setText(currentQuestion.option4);
       }

       // In review mode the user's choice is read-only, so there is no path here that changes
       // selected.
       if (isStaticMode()){
           answerLayout.setVisibility(View.GONE);
           saveLayout.setVisibility(View.GONE);

           // With answer 3 and choice 1 this reads "选项3  (我答:选项1)"; the suffix is left out when
           // the choice is 0 or -1.
           String rightAnswerStr = "选项"+currentQuestion.answer;
           if (currentQuestion.selected>0){
               rightAnswerStr+="  (我答:选项"+currentQuestion.selected+")";
           }
           rightAnswer.setText(rightAnswerStr);
       }else {
           setupAnswerSpinner(spinner);
           rightAnswerLayout.setVisibility(View.GONE);
       }

        return layout;
    }

    /**
     * Maps one question object's short keys to a QuestionItem; a missing key throws to the caller.
     */
    private QuestionItem parseQuestion(JSONObject json) throws Exception {
        QuestionItem item = new QuestionItem();
        item.number = json.getInt("n");
        item.question = json.getString("q");
        item.option1 = json.getString("o1");
        item.option2 = json.getString("o2");
        item.option3 = json.getString("o3");
        item.option4 = json.getString("o4");
        item.answer = json.getInt("an");

        return item;
    }

    /**
     * Appends each array element in order; any bad element aborts with the error toast and false,
     * leaving the items already added in the list.
     */
    private boolean parseQuestions(){
        try{
            JSONArray array = new JSONArray(content);
            for (int index=0;index<array.length();index++){
                JSONObject json = (JSONObject)array.get(index);
                QuestionItem item = parseQuestion(json);
                questions.add(item);
            }
        }catch (Exception e){
            e.printStackTrace();
            showDataError();
            return false;
        }

        return true;
    }

    private void showTitle(){
        if (title!=null && title.length()>0){
            titleView.setText(title);
        }
    }

    private void showBz(){
        if (bzText!=null && bzText.length()>0){
            bzView.setText(bzText);
            ppView.setText("排盘");

        }
    }

    private void showDataError(){
        Toast.makeText(this,"数据错误", Toast.LENGTH_SHORT).show();
    }

    /**
     * The chart form gets no extras; it starts only after parseBzParams has filled the shared
     * AppConfig fields.
     */
    private void openBzForm(){
        if (parseBzParams()){
            Intent intent = new Intent(this, BzShowForm.class);
            startActivity(intent);
        }
    }

    /**
     * Writes the birth data into static AppConfig fields one key at a time, so a key missing
     * partway leaves the earlier fields already overwritten. An empty or invalid bzParam fails at
     * once and shows the error toast.
     */
    private boolean parseBzParams(){
        try{
            JSONObject json = new JSONObject(bzParam);
            //json解析
            AppConfig.mzName = json.getString("name"); //name
            AppConfig.birthYear = json.getInt("y_y"); //y_y
            AppConfig.birthMonth = json.getInt("y_m");    //y_m
            AppConfig.birthDay = json.getInt("y_d");    //y_d
            AppConfig.birthHour = json.getInt("hour"); //hour
            AppConfig.birthMinute = json.getInt("minite"); //minite
            AppConfig.lunarYear = json.getInt("n_y");//n_y
            AppConfig.lunarMonth = json.getInt("n_m");    //n_m
            AppConfig.lunarDay = json.getInt("n_d");    //n_d
            AppConfig.inputIsSolar = json.getBoolean("yal"); //yal
            AppConfig.lunarLeapMonth = json.getBoolean("run"); //run
            AppConfig.useTrueSolarTime = json.getBoolean("real"); //real
            AppConfig.lateZiShi = json.getBoolean("zao"); //zao
            AppConfig.daylightSaving = json.getBoolean("summer"); //summer
            AppConfig.trueSolarCity = json.getString("city"); //city
            //练习的出生资料没有性别，取自八字末尾的男/女；新排的盘不是收藏的命例
            AppConfig.gender = bzText.endsWith("女") ? 0 : 1;
            // Clears the saved-record state left from any earlier chart before the chart form
            // opens.
            AppConfig.collected = false;
            AppConfig.recordType = 0;
            AppConfig.collectionChanged = 0;
            return true;
        }catch (Exception e){
            e.printStackTrace();
            showDataError();
            return false;
        }
    }

    /**
     * Review mode: list marking, dialog layout and the statistics button all branch on this.
     */
    private boolean isStaticMode(){
        return flag == 2;
    }

    /**
     * In answering mode the button keeps its layout text and gets no click handler.
     */
    private void setupStaticButton(){
        if (isStaticMode()){
            staticButton.setText("查看答题统计");
            staticButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onStaticButtonClick();
                }
            });
        }
    }

    /**
     * Stores the pending choice, redraws the list and closes the dialog, then shows the submit
     * panel only while at least one question has a choice above 0.
     */
    private void saveAnswer(){
        if (currentQuestion!=null){
            currentQuestion.selected = selectedOption;
        }
        refreshList();
        dismissQuestionDialog();

        // Saving the placeholder on the last answered question drops the count to zero and hides
        // the panel again.
        if (countAnswered()>0){
            showSubmitPanel();
        }else {
            hideSubmitPanel();
        }

    }

    private void showSubmitPanel(){
        if (submitPanelHidden){
            submitLayout.setVisibility(View.VISIBLE);
            submitPanelHidden = false;
        }
    }

    private void hideSubmitPanel(){
        if (!submitPanelHidden){
            submitLayout.setVisibility(View.GONE);
            submitPanelHidden = true;
        }
    }

    /**
     * Counts questions with a real option chosen; -1 and 0 are both excluded.
     */
    private int countAnswered(){
        int count=0;
        for (int index=0;index<questions.size();index++){
            QuestionItem question = questions.get(index);
            if (question.selected>0){
                count++;
            }
        }

        return count;
    }

    /**
     * First submission (code 1), used when no saved answers were loaded.
     */
    private void submitAnswers(){
        String urlStr = store.submitPracticeAnswerUrl();
        String params = store.dcParamsWithExtra(buildSubmitParams());
        if (params!=null){
            Log.v("test","answer "+urlStr+","+params);
            startLoad(1,urlStr,params, "正在提交...");
        }else {
            Toast.makeText(this,"数据错误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resubmission over saved answers, also code 1, so onSubmitSucceed handles both.
     */
    private void updateAnswers(){
        String urlStr = store.updatePracticeAnswerUrl();
        String params = store.dcParamsWithExtra(buildUpdateParams());
        if (params!=null){
            Log.v("test","update "+urlStr+","+params);
            startLoad(1,urlStr,params, "正在提交...");
        }else {
            Toast.makeText(this,"数据错误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the choices of the first five questions as u_a1 to u_a5, 0 for missing positions and
     * -1 for questions never saved, plus u_s, the number of correct choices.
     */
    private String buildSubmitParams(){
        String params ="";

        int a1 = 0;
        int a2 = 0;
        int a3 = 0;
        int a4 = 0;
        int a5 = 0;

        int cCount = questions.size();
        if (cCount>=1) {
            a1 = questions.get(0).selected;
        }
        if (cCount>=2) {
            a2 = questions.get(1).selected;
        }
        if (cCount>=3) {
            a3 = questions.get(2).selected;
        }
        if (cCount>=4) {
            a4 = questions.get(3).selected;
        }
        if (cCount>=5) {
            a5 = questions.get(4).selected;
        }

        // Counts over all questions; with answers 2,3,1 and choices 2,1,1 this gives 2, sent as
        // u_s=2&u_a1=2&u_a2=1&u_a3=1&u_a4=0&u_a5=0.
        int submitCount = 0;
        for (int index=0;index<cCount;index++){
            QuestionItem item = questions.get(index);
            submitCount = item.selected == item.answer ? submitCount+1 : submitCount+0;
        }

        // Title and chart text are URI-encoded because they can hold non-ASCII or reserved
        // characters such as '&'.
        params = "p_id=" + problemId + "&p_title=" + Uri.encode(title) + "&p_bz=" + Uri.encode(bzText) + "&p_e_t=" + endTime;
        params += "&u_s=" + submitCount + "&u_a1=" + a1 + "&u_a2=" + a2 + "&u_a3=" + a3 + "&u_a4=" + a4 + "&u_a5=" + a5;
        return params;
    }

    /**
     * Same answers and score as buildSubmitParams, but without the title and chart text, which the
     * update request leaves out.
     */
    private String buildUpdateParams(){
        String params ="";

        int a1 = 0;
        int a2 = 0;
        int a3 = 0;
        int a4 = 0;
        int a5 = 0;

        int cCount = questions.size();
        if (cCount>=1) {
            a1 = questions.get(0).selected;
        }
        if (cCount>=2) {
            a2 = questions.get(1).selected;
        }
        if (cCount>=3) {
            a3 = questions.get(2).selected;
        }
        if (cCount>=4) {
            a4 = questions.get(3).selected;
        }
        if (cCount>=5) {
            a5 = questions.get(4).selected;
        }

        int submitCount = 0;
        for (int index=0;index<cCount;index++){
            QuestionItem item = questions.get(index);
            submitCount = item.selected == item.answer ? submitCount+1 : submitCount+0;
        }

        params = "p_id=" + problemId  + "&p_e_t=" + endTime;
        params += "&u_s=" + submitCount + "&u_a1=" + a1 + "&u_a2=" + a2 + "&u_a3=" + a3 + "&u_a4=" + a4 + "&u_a5=" + a5;
        return params;
    }

    /**
     * Sends the correct answer of each of the first five questions, 0 for missing positions; the
     * statistics request uses these.
     */
    private String buildAnswerParams(){
        String params ="";

        int a1 = 0;
        int a2 = 0;
        int a3 = 0;
        int a4 = 0;
        int a5 = 0;

        int cCount = questions.size();
        if (cCount>=1) {
            a1 = questions.get(0).answer;
        }
        if (cCount>=2) {
            a2 = questions.get(1).answer;
        }
        if (cCount>=3) {
            a3 = questions.get(2).answer;
        }
        if (cCount>=4) {
            a4 = questions.get(3).answer;
        }
        if (cCount>=5) {
            a5 = questions.get(4).answer;
        }

        params = "p_id=" + problemId;
        params += "&a1=" + a1 + "&a2=" + a2 + "&a3=" + a3 + "&a4=" + a4 + "&a5=" + a5;
        return params;
    }


    /**
     * One parsed question; answer and selected use option numbers 1 to 4.
     */
    class QuestionItem{
        int number=0;
        String question="";
        String option1 = "";
        String option2 = "";
        String option3 = "";
        String option4 = "";
        int answer = 0;
        /**
         * -1 marks a question never saved; 0 means it was saved with the placeholder selected.
         */
        int selected = -1;
    }

    /**
     * Nothing is sent unless the session check passes; saved answers choose update, otherwise a
     * first submission.
     */
    private void onSubmitClick(){
        if (UserSession.checkLogin(this)){
            if (hasSavedAnswers){
                updateAnswers();
            }else {
                submitAnswers();
            }
        }
    }

    /**
     * Dispatches by the load code: 0 detail, 1 submit or update, 2 statistics.
     */
    @Override
    protected void onStateOne(int state){
        if (state == 0){//获取试卷详情
            onDetailSucceed();
        }else if (state == 1){//提交
            onSubmitSucceed();
        }else if (state == 2) {//获取统计
            onStaticSucced();
        }
    }

    /**
     * Every request code shows the same generic error here.
     */
    @Override
    protected void onStateTwo(int state){
        showDataError();
    }

    /**
     * Left empty for every code.
     */
    @Override
    protected void onStateThree(int state){

    }

    @Override
    protected void onStateFour(int state){

    }

    /**
     * Reads the problem id, binds the views and handlers, hides the submit panel and starts the
     * detail load; the list stays empty until that response arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_show);

        Intent intent = getIntent();
        if(intent != null){
            // A missing extra yields -1, which loadPractice rejects.
            problemId = intent.getIntExtra("p_id",-1);
        }

        isStaticLoaded = false;

        titleView = (TextView) findViewById(R.id.practice_show_title_tv);
        bzView = (TextView) findViewById(R.id.practice_show_bz_tv);
        ppView = (TextView) findViewById(R.id.practice_show_bz_pp_tv);
        questionList = (ListView)findViewById(R.id.practice_show_question_lv);
        ImageView backView= (ImageView)findViewById(R.id.practice_show_title_back_iv);
        submitLayout = (LinearLayout) findViewById(R.id.practice_show_submit_ll);
        staticButton = (TextView)findViewById(R.id.practice_show_question_static_tv);

        adapter = new AnswerAdapter();
        questionList.setAdapter(adapter);

        ppView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBzForm();
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        questionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                selectQuestion(position);
            }
        });

        submitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              onSubmitClick();
            }
        });

        // Hides the panel until the user saves a real answer; saved answers loaded from the server
        // do not show it.
        hideSubmitPanel();
        loadPractice();
    }
}
