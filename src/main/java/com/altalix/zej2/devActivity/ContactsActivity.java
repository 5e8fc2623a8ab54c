/*
 * Lists the phone numbers stored on the device and hands one back to the caller. onCreate builds
 * the views, then initData either loads the rows at once or asks for READ_CONTACTS; after a grant,
 * onRequestPermissionsResult loads them. The contacts list feeds both the SimpleAdapter and the
 * click handler, so a tapped position indexes straight into it. The chosen number has spaces and
 * dashes removed before it goes into the inherited intent.
 */
package com.altalix.zej2.devActivity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 通讯录选择联系人，返回 resultCode 2 和 "contactPhone"
 */
public class ContactsActivity extends BaseActivity {
	/**
	 * onRequestPermissionsResult only acts on this request code.
	 */
	private static final int REQUEST_READ_CONTACTS = 1;

	private TextView tvTitle;
	private ImageView ivBack;
	private ListView lvContacts;
	/**
	 * Holds one map per phone row, with keys "name" and "phone". The adapter shows this same list,
	 * so list positions and indexes stay aligned.
	 */
	private ArrayList<Map<String, String>> contacts = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		CurrentBaseActivity = this;
		addActivityList(this);
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.contacts_title);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		lvContacts = (ListView) findViewById(R.id.lvContacts);
	}

	private void initData() {
		// If permission is refused, nothing is loaded and no adapter is ever set.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
		} else {
			loadContacts();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A cancelled permission dialog can deliver an empty grant array. The length check makes
		// that case, like a denial, leave the list empty.
		if (requestCode == REQUEST_READ_CONTACTS && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadContacts();
		}
	}

	private void loadContacts() {
		// Clearing first stops a repeated load from duplicating rows.
		contacts.clear();
		// Queries phone data rows, sorted by display name, so a contact with two numbers shows up
		// twice. Column 0 is the name and column 1 is the number, matching the projection order.
		Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
				null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("name", cursor.getString(0));
				map.put("phone", cursor.getString(1));
				contacts.add(map);
			}
			cursor.close();
		}
		// The adapter is set even when the cursor is null, which gives an empty list.
		lvContacts.setAdapter(new SimpleAdapter(this, contacts, android.R.layout.simple_list_item_2,
				new String[]{"name", "phone"}, new int[]{android.R.id.text1, android.R.id.text2}));
	}

	private void initEvent() {
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String phone = contacts.get(position).get("phone");
				// 去掉号码中的空格和横线
				phone = phone == null ? "" : phone.replace(" ", "").replace("-", "");
				// For example, "12 34-56" becomes "123456", and a null number becomes "".
				intent.putExtra("contactPhone", phone);
				setResult(2, intent);
				finish();
			}
		});
	}
}
