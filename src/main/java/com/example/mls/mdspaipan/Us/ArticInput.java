/*
 * Lets the user write a new article: pick a category from a spinner, type a title and a body, and
 * tap OK to submit. validateInput checks the category, then the title, then the body length, and
 * stops with a toast at the first problem. Only when all three pass does submitArtic send the
 * fields as request 0. The StateActivity callbacks then handle the reply: success closes the
 * screen, a login-related code goes to UserSession, and anything else shows a failure toast.
 */
package com.example.mls.mdspaipan.Us;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.Util.StateActivity;
import com.example.mls.mdspaipan.Util.UserSession;

import org.json.JSONObject;

public class ArticInput extends StateActivity
{
    EditText titleEt,contentEt;

    String title="",content="";
    boolean pending=false;
    Spinner styleSpinner=null;
    /**
     * Holds the spinner position of the chosen category; 0 is the placeholder entry, so 0 also
     * means no category has been chosen yet.
     */
    int styleIndex=0;

    private void close()
    {
        finish();
    }

    /**
     * Position 0 is a prompt entry rather than a category, so the real categories sit at positions
     * 1 to 3, and that position is what gets submitted as style.
     */
    private void initStyleSpinner()
    {
        if(styleSpinner!=null)
        {
            String[] sp1 = { "点击设置文章类别", "基础理论", "方法技巧", "时局名例" };
            ArrayAdapter<String> myAdapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sp1);

            myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            styleSpinner.setAdapter(myAdapter);
            styleSpinner.setPrompt("点击设置答案");
            styleSpinner.setSelection(0,true);

            styleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    // The position is stored as it is, so choosing 方法技巧 at position 2 submits
                    // style=2.
                    styleIndex = position;
                    Log.v("test","style "+styleIndex);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });
        }
    }

    /**
     * Checks in order and stops at the first failure, each with its own toast: a category past the
     * placeholder, a title that isn't blank, and a body of at least 10 characters after trimming.
     * The trimmed title and content are kept in the fields for submitArtic. For example, a body of
     * "  hello  " trims to 5 characters and is rejected.
     */
    private boolean validateInput()
    {
        boolean result=false;

        if(styleIndex<=0)
        {
            Toast.makeText(this,"请选择文章类别",Toast.LENGTH_SHORT).show();
        }
        else
        {
            title=titleEt.getEditableText().toString();
            if(title!=null)
            {
                title=title.trim();
                if(title.length()<1)
                {
                    Toast.makeText(this,"请输入标题",Toast.LENGTH_SHORT).show();
                }
                else
                {

                    content=contentEt.getEditableText().toString();
                    if(content!=null)
                    {
                        content=content.trim();

                        if(content.length()<10)
                        {
                            Toast.makeText(this,"文章内容不能少于10个字符",Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            result=true;
                        }
                    }
                }
            }
        }
        return result;
    }

    private void onSubmitClick()
    {
        submitArtic();
    }

    private void submitArtic()
    {
        if(validateInput())
        {
            String url = store.submitArticUrl();
            // Title and body are URL-encoded, so an '&' or '=' in them stays inside its field.
            String params="style="+styleIndex+"&title="+Uri.encode(title)+"&content="+Uri.encode(content);
            // The encoded params go through the store helper, and its output, not params, becomes
            // the request body.
            String crp=store.dcParamsWithExtra(params);

            // Request id 0 is the only one this screen sends, so the callbacks below ignore
            // requestId.
            startLoad(0, url, crp, "正在提交...");
        }
    }

    @Override
    protected void onStateOne(int requestId)
    {
        Log.v("test",getResult());
        try
        {
            JSONObject json=new JSONObject(getResult());
            int code=json.getInt("r_code");
            // For a non-zero code, handleLoginCode gets the first chance, and the generic failure
            // toast shows only when it returns false.
            if(code!=0)
            {
                if(!UserSession.handleLoginCode(code, this))
                {
                    Toast.makeText(this,"提交失败",Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Toast.makeText(this,"发表成功",Toast.LENGTH_SHORT).show();
                // Success closes the screen, while any error keeps the form and its text for
                // another try.
                finish();
            }
        }
        catch (Exception ex)
        {
            // Covers a reply that isn't JSON or has no r_code.
            ex.printStackTrace();
            Toast.makeText(this,"提交失败",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onStateTwo(int requestId)
    {
        // Shows the same message as a rejected submission and leaves the form filled.
        Toast.makeText(this,"提交失败",Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onStateThree(int requestId) { }

    @Override
    protected void onStateFour(int requestId) { }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artic_input);

        titleEt= (EditText) findViewById(R.id.artic_input_title_et);
        contentEt= (EditText) findViewById(R.id.artic_input_content_et);
        ImageView okIv = (ImageView) findViewById(R.id.activity_artic_input_title_ok_iv);
        ImageView backIv = (ImageView) findViewById(R.id.activity_artic_input_title_back_iv);
        styleSpinner=(Spinner) findViewById(R.id.artic_input_style_sp);

        backIv.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        close();
                    }
                }
        );

        okIv.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onSubmitClick();
                    }
                }
        );

        initStyleSpinner();
    }
}
