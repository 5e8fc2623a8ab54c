/*
 * A compound form for a sale listing, built the same way as the rental form. It inflates its
 * layout into itself, finds its widgets, and passes taps on the community, type and room rows and
 * on the sell button to four optional MyAction callbacks. The host shows picked values with the
 * setters and collects the price, name and phone through the getters. The price field strips
 * leading zeros through a TextWatcher. The name field gets three character filters plus a
 * four-character cap, appended after its existing filters.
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
 * 出售详细在Home显示
 * 
 */
public class HouseSellView extends LinearLayout implements View.OnClickListener {

	/**
	 * Stored by both constructors before init(), which inflates the layout with it.
	 */
	private Context context;
	private LinearLayout llSsecom;
	private LinearLayout llStype;
	private LinearLayout llSsehouse;
	private TextView tvShouse;
	private TextView tvScom;
	private TextView tvStype;
	private EditText etSprice;
	private EditText etSname;
	private EditText etSphone;
	private Button btnSell;

	/**
	 * Assigned by the host; a tap whose callback is null is ignored in onClick().
	 */
	public MyAction secomAction;
	public MyAction setypeAction;
	public MyAction sehouseAction;
	public MyAction sellAction;

	public HouseSellView(Context context) {
		super(context);
		this.context = context;
		// The watcher and filters are declared at the bottom, but as instance initializers they
		// are set as soon as super() returns, before init() uses them.
		init();
	}

	public HouseSellView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		LayoutInflater.from(context).inflate(
				R.layout.layout_house_sell, this);
		// initView() must run before initEvent(), which registers listeners on the widgets it
		// finds.
		initView();
		initEvent();
	}

	private void initView() {
		llSsecom = (LinearLayout) findViewById(R.id.llSsecom);
		llStype = (LinearLayout) findViewById(R.id.llStype);
		llSsehouse = (LinearLayout) findViewById(R.id.llSsehouse);
		tvShouse = (TextView) findViewById(R.id.tvShouse);
		tvScom = (TextView) findViewById(R.id.tvScom);
		tvStype = (TextView) findViewById(R.id.tvStype);
		etSprice = (EditText) findViewById(R.id.etSprice);
		etSname = (EditText) findViewById(R.id.etSname);
		etSphone = (EditText) findViewById(R.id.etSphone);
		btnSell = (Button) findViewById(R.id.btnSell);

		etSprice.addTextChangedListener(mTextWatcher);
		etSprice.addTextChangedListener(mTextWatcher);
		etFilter();
	}

	private void initEvent() {
		llSsecom.setOnClickListener(this);
		llStype.setOnClickListener(this);
		llSsehouse.setOnClickListener(this);
		btnSell.setOnClickListener(this);
	}

	/**
	 * 得到出售价格
	 * 
	 * @return
	 */
	public String getPrice() {
		// Because the watcher strips leading zeros, a non-empty price read here never starts with
		// 0.
		String result = MyHelper.getEdString(etSprice);
		return result;
	}

	/**
	 * 得到用户名
	 * 
	 * @return
	 */
	public String getUname() {
		String result = MyHelper.getEdString(etSname);
		return result;
	}

	/**
	 * 得到电话
	 * 
	 * @return
	 */
	public String getPhone() {
		String result = MyHelper.getEdString(etSphone);
		return result;
	}

	/**
	 * 设置小区名
	 * 
	 * @param cname
	 */
	public void setCname(String cname) {
		// Display only: no getter reads these labels back, so the host keeps the chosen values
		// itself.
		tvScom.setText(cname);
	}

	/**
	 * 设置房屋类型
	 * 
	 * @param htype
	 */
	public void setHtype(String htype) {
		tvStype.setText(htype);
	}

	/**
	 * 设置多少房
	 * 
	 * @param house
	 */
	public void setHouse(String house) {
		tvShouse.setText(house);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id to the matching callback; default covers any other view passed in.
		switch (v.getId()) {
		case R.id.llSsecom:// 点击小区
			if (secomAction != null) {
				secomAction.OnAction();
			}
			break;
		case R.id.llStype:// 点击房屋类型
			if (setypeAction != null) {
				setypeAction.OnAction();
			}
			break;
		case R.id.llSsehouse:// 点击几房
			if (sehouseAction != null) {
				sehouseAction.OnAction();
			}
			break;
		case R.id.btnSell:// 提交
			if (sellAction != null) {
				sellAction.OnAction();
			}
			break;
		default:
			break;
		}
	}

	/** 不允许以0开头 */
	private TextWatcher mTextWatcher = new TextWatcher() {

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

			/** 判断是否以0开头 */
			if (s.length() > 0 && text.startsWith("0")) {
				// Each delete re-enters afterTextChanged, which strips the next leading zero, so
				// "007" ends as "7" and "000" ends empty.
				s.delete(0, 1);
			}
		}
	};

	/**过滤*/
	private void etFilter() {
		InputFilter[] filters = etSname.getFilters();
		// Room for the existing filters plus four; with two existing filters, the new ones land at
		// indexes 2 to 5 in the order textFilter, emojiFilter1, emojiFilter, lenFilter.
		InputFilter[] newFilters = new InputFilter[filters.length + 4];
		for (int i = 0; i < filters.length; i++) {
			newFilters[i] = filters[i];
		}
		newFilters[newFilters.length - 3] = emojiFilter1;
		newFilters[newFilters.length - 4] = textFilter;
		newFilters[newFilters.length - 2] = emojiFilter;
		newFilters[newFilters.length - 1] = lenFilter;
		etSname.setFilters(newFilters);
	}

	/**
	 * Caps the name at four characters, keeping only the part of an insertion that still fits.
	 */
	InputFilter lenFilter = new InputFilter.LengthFilter(4);
	InputFilter textFilter = new InputFilter() {
		// Searched with indexOf and never compiled, so the brackets are ordinary characters within
		// it.
		String pattern = "[...\n\t,.'!?:@;`\uff5e\"\u00b7\uffe5\uff05\u2026\uff06\uff0a/\\()-_+=~^#*%&\u00a1\u00bf\u00a3\u20ac|\u00a5\u300a\u300b\u2018\u2015\u2015\u3014\u3016\u3010\u300e\uff3b\uffe1\uff3d\u300f\u3011\u3017\u3015\u2019\uff08\uff09\u2014\uff0b\uff5c\uff40\uff0d\uff1d\u3001\uff0f<>{}$\uff0c\u3002\uff01\uff1f\uff1a\uff1b\u201c\u201d\u2026\u2026]";

		public CharSequence filter(CharSequence src, int start, int end,
				Spanned dst, int dstart, int dend) {
			// Looks up the whole inserted text as one substring of the pattern, so a lone "," is
			// dropped but "a," is not found and is kept. On deletion src is empty, indexOf returns
			// 0, and the empty replacement leaves the deletion unchanged.
			if (pattern.indexOf(src.toString()) != -1) {
				return "";
			}
			return null;
		}
	};
	InputFilter emojiFilter = new InputFilter() {
		Pattern emoji = Pattern.compile(
				"[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]",
				Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// Scans all of source rather than just start to end and discards the whole insertion
			// on the first match.
			Matcher emojiMatcher = emoji.matcher(source);
			if (emojiMatcher.find()) {
				return "";
			}
			return null;
		}
	};
	InputFilter emojiFilter1 = new InputFilter() {
		Pattern emoji = Pattern.compile(
				"[:)~@_@^^\u2299\u03c9\u2299\u0e51\u0150\u0bf0\u02d9\u30fc\u02d9\uff5e\uffe3\u25bd\uffe3\u03b5\u0300\u053e\u2038\u053e \u2044\u2022\u2044\u2267\ufe4f\u2266\u25cf\ufe3f\u25cf\u2501*\uff3e\u00f7\uff3e*\uff08\u00af.\u00af\uff09\u256d\u2229\u256e]",
				Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// One listed character anywhere in the insertion is enough to reject all of it.
			Matcher emojiMatcher = emoji.matcher(source);
			if (emojiMatcher.find()) {
				return "";
			}
			return null;
		}
	};
}
