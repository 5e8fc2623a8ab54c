/*
 * A compound form for a rental listing. It inflates its layout into itself, finds its widgets, and
 * passes taps on the community, type and room rows and on the submit button to four optional
 * MyAction callbacks. The host shows its picked values through the three setters and reads the
 * rent, name and phone through the getters. The rent field strips leading zeros as they appear.
 * The name field appends three character filters and a four-character cap after the filters it
 * already has.
 */
package com.altalix.zej2.fragment;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.interfaces.MyAction;
import com.altalix.zej2.util.MyHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 出租详细在Home显示
 * 
 */
public class HouseHireView extends LinearLayout implements View.OnClickListener {

	/**
	 * Stored by both constructors before init(), which inflates the layout with it.
	 */
	private Context context;
	private LinearLayout llHsecom;
	private LinearLayout llHtype;
	private LinearLayout llHsehouse;
	private TextView tvHcom;
	private TextView tvHtype;
	private TextView tvHhouse;
	private EditText etHrent;
	private EditText etHname;
	private EditText etHphone;
	private Button btnHire;

	/**
	 * Assigned by the host; a tap on a row or on the button whose callback is still null does
	 * nothing.
	 */
	public MyAction secomAction;
	public MyAction setypeAction;
	public MyAction sehouseAction;
	public MyAction hireAction;

	public HouseHireView(Context context) {
		super(context);
		this.context = context;
		// Instance field initializers, including the filters and watcher declared further down,
		// run right after super() and before this body, so init() finds them already set.
		init();
	}

	public HouseHireView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		// Inflating with this view as root adds the layout beneath it, which is why findViewById
		// in initView() can reach its widgets.
		LayoutInflater.from(context).inflate(
				R.layout.layout_house_hire, this);
		// initView() must come first, because initEvent() calls setOnClickListener on the fields
		// it fills.
		initView();
		initEvent();
	}

	private void initView() {
		llHsecom = (LinearLayout) findViewById(R.id.llHsecom);
		llHtype = (LinearLayout) findViewById(R.id.llHtype);
		llHsehouse = (LinearLayout) findViewById(R.id.llHsehouse);
		tvHcom = (TextView) findViewById(R.id.tvHcom);
		tvHtype = (TextView) findViewById(R.id.tvHtype);
		tvHhouse = (TextView) findViewById(R.id.tvHhouse);
		etHrent = (EditText) findViewById(R.id.etHrent);
		etHname = (EditText) findViewById(R.id.etHname);
		etHphone = (EditText) findViewById(R.id.etHphone);
		btnHire = (Button) findViewById(R.id.btnHire);
		etHrent.addTextChangedListener(mTextWatcher);
		etFilter();
	}

	private void initEvent() {
		llHsecom.setOnClickListener(this);
		llHtype.setOnClickListener(this);
		llHsehouse.setOnClickListener(this);
		btnHire.setOnClickListener(this);
	}
	/**过滤*/
	private void etFilter() {
		// The name field's current filters are copied to the front and four new ones are appended
		// after them.
		InputFilter[] filters = etHname.getFilters();
		InputFilter[] newFilters = new InputFilter[filters.length + 4];
		for (int i = 0; i < filters.length; i++) {
			newFilters[i] = filters[i];
		}
		// Filters run in array order, so with no prior filters the slots hold textFilter,
		// emojiFilter1, emojiFilter, then lenFilter at index 3, and the cap sees only what the
		// first three let through.
		newFilters[newFilters.length - 3] = emojiFilter1;
		newFilters[newFilters.length - 4] = textFilter;
		newFilters[newFilters.length - 2] = emojiFilter;
		newFilters[newFilters.length - 1] = lenFilter;
		etHname.setFilters(newFilters);
	}

	/**
	 * Caps the name at four characters, keeping only the part of an insertion that still fits.
	 */
	InputFilter lenFilter = new InputFilter.LengthFilter(4);
	InputFilter textFilter = new InputFilter() {
		// The string is searched with indexOf and is never compiled, so each character in it, the
		// square brackets included, is a rejected character.
		String pattern = "[...\n\t,.'!?:@;`\uff5e\"\u00b7\uffe5\uff05\u2026\uff06\uff0a/\\()-_+=~^#*%&\u00a1\u00bf\u00a3\u20ac|\u00a5\u300a\u300b\u2018\u2015\u2015\u3014\u3016\u3010\u300e\uff3b\uffe1\uff3d\u300f\u3011\u3017\u3015\u2019\uff08\uff09\u2014\uff0b\uff5c\uff40\uff0d\uff1d\u3001\uff0f<>{}$\uff0c\u3002\uff01\uff1f\uff1a\uff1b\u201c\u201d\u2026\u2026]";

		public CharSequence filter(CharSequence src, int start, int end,
				Spanned dst, int dstart, int dend) {
			// An insertion is dropped when any of its characters is in the pattern. On deletion
			// src is empty and nothing is checked.
			for (int i = start; i < end; i++) {
				if (pattern.indexOf(src.charAt(i)) != -1) {
					return "";
				}
			}
			return null;
		}
	};
	InputFilter emojiFilter = new InputFilter() {
		// Matches characters from three code ranges, two of them written as surrogate pairs.
		Pattern emoji = Pattern.compile(
				"[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]",
				Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// Scans all of source rather than just start to end and rejects the whole insertion on
			// the first match, so a paste containing one such symbol inserts nothing.
			Matcher emojiMatcher = emoji.matcher(source);
			if (emojiMatcher.find()) {
				return "";
			}
			return null;
		}
	};
	InputFilter emojiFilter1 = new InputFilter() {
		// A character class, so any single listed character anywhere in the insertion is enough to
		// reject it.
		Pattern emoji = Pattern.compile(
				"[:)~@_@^^\u2299\u03c9\u2299\u0e51\u0150\u0bf0\u02d9\u30fc\u02d9\uff5e\uffe3\u25bd\uffe3\u03b5\u0300\u053e\u2038\u053e \u2044\u2022\u2044\u2267\ufe4f\u2266\u25cf\ufe3f\u25cf\u2501*\uff3e\u00f7\uff3e*\uff08\u00af.\u00af\uff09\u256d\u2229\u256e]",
				Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// As in emojiFilter, one match discards the entire insertion, not just the matching
			// characters.
			Matcher emojiMatcher = emoji.matcher(source);
			if (emojiMatcher.find()) {
				return "";
			}
			return null;
		}
	};

	/** 不允许以0开头 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		// Only afterTextChanged acts; TextWatcher requires these two callbacks, and they are left
		// empty.
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String text = s.toString();
			// Removes a leading 0 whenever the content starts with one, whether it was typed or
			// pasted. Typing 0 into an empty field is undone, while "10" is kept.
			if (s.length() > 0 && text.startsWith("0")) {
				// delete() fires afterTextChanged again, which removes any further leading 0 and
				// stops once the text no longer starts with one, so this does not loop.
				s.delete(0, 1);
			}
		}
	};

	/**
	 * 得到租金价格
	 * 
	 * @return
	 */
	public String getPrice() {
		// Because the watcher strips leading zeros, a non-empty rent read here never starts with
		// 0.
		String result = MyHelper.getEdString(etHrent);
		return result;
	}

	/**
	 * 得到房客用户名
	 * 
	 * @return
	 */
	public String getUname() {
		String result = MyHelper.getEdString(etHname);
		return result;
	}

	/**
	 * 得到电话
	 * 
	 * @return
	 */
	public String getPhone() {
		String result = MyHelper.getEdString(etHphone);
		return result;
	}

	/**
	 * 设置小区名
	 * 
	 * @param cname
	 */
	public void setCname(String cname) {
		// Display only: no getter reads these labels back, so the host must keep the chosen values
		// itself.
		tvHcom.setText(cname);
	}

	/**
	 * 设置出租类型
	 * 
	 * @param htype
	 */
	public void setHtype(String htype) {
		tvHtype.setText(htype);
	}

	/**
	 * 设置多少房
	 * 
	 * @param house
	 */
	public void setHouse(String house) {
		tvHhouse.setText(house);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id to the matching callback; default covers any other view passed in.
		switch (v.getId()) {
		case R.id.llHsecom:// 点击小区
			if (secomAction != null) {
				secomAction.OnAction();
			}
			break;
		case R.id.llHtype:// 点击出租类型
			if (setypeAction != null) {
				setypeAction.OnAction();
			}
			break;
		case R.id.llHsehouse:// 点击几房
			if (sehouseAction != null) {
				sehouseAction.OnAction();
			}
			break;
		case R.id.btnHire:// 提交
			if (hireAction != null) {
				hireAction.OnAction();
			}
			break;
		default:
			break;
		}
	}
}
