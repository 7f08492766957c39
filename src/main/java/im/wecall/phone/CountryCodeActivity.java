/*
 * Lists the codes from the nation_codes array resource; a tap stores the chosen string in
 * GlobalVariable.iNationCode, sets RESULT_OK and closes the screen.
 */
package im.wecall.phone;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galriria.helper.GlobalVariable;

/**
 * 国家码选择: a tap sets GlobalVariable.iNationCode and returns RESULT_OK.
 */
public class CountryCodeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_country_code);
		final String[] codes = getResources().getStringArray(R.array.nation_codes);
		ListView listView = (ListView) findViewById(R.id.lv_country_code);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, codes));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter shows this same array, so the list position indexes codes directly;
				// backing out without a tap leaves iNationCode as it was and the result at the
				// platform default, RESULT_CANCELED.
				GlobalVariable.iNationCode = codes[position];
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
