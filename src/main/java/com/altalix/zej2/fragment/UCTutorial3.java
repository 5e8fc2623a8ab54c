/*
 * Inflates the third tutorial layout into this frame and passes taps on two images to the actions
 * the caller assigns. Each click handler reads stepAction3 or startAction when the tap happens, so
 * an action assigned after construction still runs. A null field makes the tap do nothing.
 */
package com.altalix.zej2.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.altalix.zej2.R;
import com.altalix.zej2.interfaces.MyAction;

public class UCTutorial3 extends FrameLayout {
	public MyAction stepAction3;
	public MyAction startAction;

	public UCTutorial3(Context context) {
		super(context);
		init(context);
	}

	public UCTutorial3(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public UCTutorial3(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Passing this as the root attaches the inflated children directly to this view. The
		// findViewById calls below depend on that.
		inflater.inflate(R.layout.uc_tutorial_3, this);
		
		findViewById(R.id.ivStep3).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(stepAction3!=null){
					stepAction3.OnAction();
				}
			}
			
		});

		findViewById(R.id.ivStart).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (startAction != null) {
					startAction.OnAction();
				}
			}
		});
	}
}
