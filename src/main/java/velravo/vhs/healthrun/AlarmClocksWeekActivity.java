/*
 * Lets the user pick alarm weekdays from a seven-character string passed in, and returns the
 * edited string. onCreate reads the weekContext extra, and getdemoDatas turns it into
 * Sunday-to-Saturday AlarmCheckbox rows for the list adapter. Clicking the return area copies the
 * adapter's check map into those rows, rewrites the string one day at a time and sends it back
 * with RESULT_OK.
 */
package velravo.vhs.healthrun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import velravo.vhs.healthrun.adapter.AlarmClocksWeekAdapter;
import velravo.vhs.healthrun.entity.AlarmCheckbox;
import velravo.vhs.vhealth.R;

public class AlarmClocksWeekActivity extends Activity implements View.OnClickListener,
											AdapterView.OnItemClickListener {
	RelativeLayout	layout_alarmclock_week_return;

	ListView	listView_week;
	List<AlarmCheckbox>	demoDatas;
	AlarmClocksWeekAdapter	alarmClocksWeekAdapter;
	
	/**
	 * Starts empty, so with no extras no rows are built and the return click sends the string back
	 * unchanged.
	 */
	String	weekContext="";
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_setting_alarmclock_week );

		demoDatas = new ArrayList<AlarmCheckbox>();
		
		Bundle	bundle = getIntent().getExtras();
		if( bundle != null ) {
			weekContext = bundle.getString( "weekContext" );
		}
		getdemoDatas(weekContext);
		
		layout_alarmclock_week_return = (RelativeLayout) this
				.findViewById( R.id.layout_alarmclock_week_return );
		layout_alarmclock_week_return.setOnClickListener( this );
		
		listView_week = (ListView) this.findViewById( R.id.listView_week );
		listView_week.setOnItemClickListener( this );
		
		alarmClocksWeekAdapter = new AlarmClocksWeekAdapter(this,demoDatas);
		listView_week.setAdapter( alarmClocksWeekAdapter );
	}
	
	@Override
	public void onClick( View v ) {
		switch( v.getId() ) {
			case R.id.layout_alarmclock_week_return:
				// Order matters: getCheckboxList must first copy the adapter's states into
				// demoDatas, because getCheckboxNumbs reads only demoDatas.
				getCheckboxList();
				getCheckboxNumbs();
				Intent intent = new Intent();
				intent.putExtra( "weekContext", weekContext );
				setResult( RESULT_OK, intent );
				finish();
				break;
		}
	}
	
	public List<AlarmCheckbox> getCheckboxList() {
		Map<Integer, Boolean> map = alarmClocksWeekAdapter.getCheckMap();
		for( int i = 0; i < demoDatas.size(); i++ ) {
			demoDatas.get( i ).setChecked( map.get( i ) );
		}
		return demoDatas;
	}
	
	/**
	 * Writes row i's state into character i+1, so only the first seven characters change; for
	 * example "0000000" with Monday and Friday checked becomes "0100010".
	 */
	public void getCheckboxNumbs() {
		for( int i = 0; i < demoDatas.size(); i++ ) {
			if( demoDatas.get( i ).isChecked() ) {
				weekContext = specialReplace( weekContext, i + 1, "1" );
			} else {
				weekContext = specialReplace( weekContext, i + 1, "0" );
			}
		}
	}
	
	/**
	* 特殊替换方法 将第n个字符（从1开始计数）替换为newChar
	*/
	public static String specialReplace( String str, int n, String newChar ) {
		// n is 1-based and must lie between 1 and str.length(), or substring throws; for example
		// "1010101" with n 2 and "1" gives "1" + "1" + "10101" = "1110101".
		String s1 = str.substring( 0, n - 1 );
		String s2 = str.substring( n, str.length() );
		return s1 + newChar + s2;
	}
	
	/**
	 * A non-empty string needs at least seven digit characters, or substring or parseInt throws.
	 * Index 0 is Sunday and 6 is Saturday, and only a digit equal to 1 marks a day checked.
	 */
	public void getdemoDatas( String str ) {
		// 1代表true 0代表false
		if( weekContext != null && weekContext.length() > 0 ) {
			for( int i = 0; i < 7; i++ ) {
				if( i == 0 ) {
					if( Integer.parseInt( str.substring( i, i + 1 ) ) == 1 ) {
						demoDatas.add( new AlarmCheckbox( "星期日", true ) );
					} else {
						demoDatas.add( new AlarmCheckbox( "星期日", false ) );
					}
				} else if( i == 1 ) {
					if( Integer.parseInt( str.substring( i, i + 1 ) ) == 1 ) {
						demoDatas.add( new AlarmCheckbox( "星期一", true ) );
					} else {
						demoDatas.add( new AlarmCheckbox( "星期一", false ) );
					}
				} else if( i == 2 ) {
					if( Integer.parseInt( str.substring( i, i + 1 ) ) == 1 ) {
						demoDatas.add( new AlarmCheckbox( "星期二", true ) );
					} else {
						demoDatas.add( new AlarmCheckbox( "星期二", false ) );
					}
				} else if( i == 3 ) {
					if( Integer.parseInt( str.substring( i, i + 1 ) ) == 1 ) {
						demoDatas.add( new AlarmCheckbox( "星期三", true ) );
					} else {
						demoDatas.add( new AlarmCheckbox( "星期三", false ) );
					}
				} else if( i == 4 ) {
					if( Integer.parseInt( str.substring( i, i + 1 ) ) == 1 ) {
						demoDatas.add( new AlarmCheckbox( "星期四", true ) );
					} else {
						demoDatas.add( new AlarmCheckbox( "星期四", false ) );
					}
				} else if( i == 5 ) {
					if( Integer.parseInt( str.substring( i, i + 1 ) ) == 1 ) {
						demoDatas.add( new AlarmCheckbox( "星期五", true ) );
					} else {
						demoDatas.add( new AlarmCheckbox( "星期五", false ) );
					}
				} else if( i == 6 ) {
					if( Integer.parseInt( str.substring( i, i + 1 ) ) == 1 ) {
						demoDatas.add( new AlarmCheckbox( "星期六", true ) );
					} else {
						demoDatas.add( new AlarmCheckbox( "星期六", false ) );
					}
				}
			}
		}
	}


	@Override
	public void onItemClick( AdapterView<?> parent, View item, int position,
			long id ) {
		// Rows without a ViewHolder tag are ignored, and a toggled state reaches demoDatas only
		// when the return area is clicked.
		if( item.getTag() instanceof AlarmClocksWeekAdapter.ViewHolder ) {
			AlarmClocksWeekAdapter.ViewHolder holder = (AlarmClocksWeekAdapter.ViewHolder) item.getTag();
			holder.cbCheckBox.toggle();
		}
	}
}
