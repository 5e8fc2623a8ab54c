/*
 * A FrameLayout that inflates uc_tutorial_2 into itself and forwards taps on its ivStep2 image to
 * stepAction2. Each of the three constructors runs the same init, so it works both from code and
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

public class UCTutorial2 extends FrameLayout {

    public  UCTutorial2(Context context) {
        super(context);
        init(context);
    }

    public  UCTutorial2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public  UCTutorial2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context)
    {
        LayoutInflater.from(context).inflate(R.layout.uc_tutorial_2,this);

        findViewById(R.id.ivStep2).setOnClickListener(new  OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(stepAction2!=null)
                        stepAction2.OnAction();
                }
            });
    }

    /**
     * The owner sets this callback; while it is null, taps on the image do nothing.
     */
    public MyAction stepAction2;
}
