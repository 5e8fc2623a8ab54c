/*
 * A FrameLayout that inflates uc_tutorial_1 into itself and forwards taps on its ivStep1 image to
 * stepAction1. Each of the three constructors runs the same init, so it works both from code and
 * from XML.
 */
package com.altalix.zej2.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.altalix.zej2.R;
import com.altalix.zej2.interfaces.MyAction;

public class UCTutorial1 extends FrameLayout {

    public  UCTutorial1(Context context) {
        super(context);
        init(context);
    }

    public  UCTutorial1(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public  UCTutorial1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context)
    {
        LayoutInflater.from(context).inflate(R.layout.uc_tutorial_1,this);
        findViewById(R.id.ivStep1).setOnClickListener(new  OnClickListener() {
            @Override
            public void onClick(View v) {
                if(stepAction1!=null)
                        stepAction1.OnAction();
            }
        });
    }

    /**
     * The owner sets this callback; while it is null, taps do nothing.
     */
    public MyAction stepAction1;
}
