/*
 * Backs a ranking list. Each row shows a rank number, whose font size shrinks as the number grows,
 * along with a nickname, the run duration, distance with two decimals, calories with thousands
 * separators, and an avatar. Rows are recycled through `ViewHolder` objects kept in each view's
 * tag. Because a recycled row can still have an image request running for the previous item, that
 * request is cancelled before the new avatar is set. `setData` appends and `clearList` empties;
 * callers use them together to replace the contents.
 */
package velravo.vhs.healthrun.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.Constant;
import velravo.vhs.healthrun.entity.AboutRanking;
import velravo.vhs.healthrun.util.TimeUtil;
import velravo.vhs.vhealth.R;

public class AboutRankingAdater extends BaseAdapter {

	
	
	private LayoutInflater mInflater;
	private Context mContext;
	private List<AboutRanking> aboutRankingList;
	/**
	 * The `App` instance is captured once, when the adapter is created, and is used to start and
	 * cancel image loads.
	 */
	private App app = App.getIns();
	
	AboutRanking aboutRanking;
	String Url_pho;

	/**
	 * Same loading settings as the other adapters, but the fallback image is `portrait_male`.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.portrait_male)
			.showImageOnFail(R.drawable.portrait_male)
			.resetViewBeforeLoading().cacheOnDisc()
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new FadeInBitmapDisplayer(300)).build();

	public AboutRankingAdater(Context context) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		aboutRankingList = new ArrayList<AboutRanking>();
	}

	public void setData(List<AboutRanking> listRunedHealthPerson) {
		// Appends to the existing rows; it does not replace them.
		this.aboutRankingList.addAll(listRunedHealthPerson);
	}

	public void clearList() {
		this.aboutRankingList.clear();
	}

	@Override
	public int getCount() {
		return aboutRankingList.size();
	}

	@Override
	public Object getItem(int position) {
		return aboutRankingList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A new row is inflated only when there is nothing to recycle. Its child views are found
		// once and stored in the tag, so a reused row just reads them back.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.about_ranking_item, null);
			holder = new ViewHolder();
			holder.tv_rank_no = (TextView) convertView.findViewById(R.id.tv_rank_no);
			holder.tv_rank_name = (TextView) convertView.findViewById(R.id.tv_rank_name);
			holder.tv_rank_time = (TextView) convertView.findViewById(R.id.tv_rank_time);
			holder.tv_rank_kilometre = (TextView) convertView
					.findViewById(R.id.tv_rank_kilometre);
			holder.tv_rank_kilocalorie = (TextView) convertView
					.findViewById(R.id.tv_rank_kilocalorie);
			holder.iv_rank_head = (ImageView) convertView
					.findViewById(R.id.iv_rank_head);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		aboutRanking = aboutRankingList.get(position);
		
		// If the request were not cancelled, a load started for the row's previous item could
		// finish later and overwrite this row's avatar.
		app.cancel(holder.iv_rank_head); // 在展示之前先取消对头像的加载
		
		// 显示头像
		if (aboutRanking.getPhoto() != null
				&& aboutRanking.getPhoto().length() > 0) {
			if(Constant.DEVELOP_FLG){
				Url_pho = "http://192.168.2.114:8080/VHS-RUN//VHS-RUN/uploads/member/" + aboutRanking.getMember_id() + "/"
						+ aboutRanking.getPhoto();
			}else{
				Url_pho = "http://photos.example//VHS-RUN/uploads/member/" + aboutRanking.getMember_id() + "/"
						+ aboutRanking.getPhoto();
			}
			
			app.display(Url_pho, holder.iv_rank_head, options);
		} else {
			// Without a photo, sex "1" shows the male head and any other value shows the girl
			// head. `getSex()` must not be null.
			if (aboutRanking.getSex().equals("1")) {
				holder.iv_rank_head.setImageResource(R.drawable.hear_sex_man);
			} else {
				holder.iv_rank_head.setImageResource(R.drawable.head_sex_girl);
			}
		}

		// 各放置位置
		if (aboutRanking.getNo().length() > 0) {
			// The font size is chosen by the numeric rank: "7" gives 25, "150" gives 17, "2048"
			// gives 14 and "12000" gives 12. A zero or negative rank also gets 25. A non-numeric
			// rank makes `parseInt` throw.
			if (Integer.parseInt(aboutRanking.getNo()) <= 99) {
				holder.tv_rank_no.setTextSize(25);
			} else if (Integer.parseInt(aboutRanking.getNo()) > 99
					&& Integer.parseInt(aboutRanking.getNo()) <= 999) {
				holder.tv_rank_no.setTextSize(17);
			} else if (Integer.parseInt(aboutRanking.getNo()) > 999
					&& Integer.parseInt(aboutRanking.getNo()) <= 9999) {
				holder.tv_rank_no.setTextSize(14);
			} else if (Integer.parseInt(aboutRanking.getNo()) > 9999) {
				holder.tv_rank_no.setTextSize(12);
			}
			holder.tv_rank_no.setText(aboutRanking.getNo());
		} else {
			holder.tv_rank_no.setText("");
		}
		holder.tv_rank_name.setText(aboutRanking.getNickname());

		if (aboutRanking.getSecond().length() > 0) {
			// `getSecond()` is parsed as whole seconds and formatted by `TimeUtil.getTimeForShow`.
			// An empty value shows "00:00:00".
			holder.tv_rank_time.setText(TimeUtil.getTimeForShow(Integer
					.parseInt(aboutRanking.getSecond())));
		} else {
			holder.tv_rank_time.setText("00:00:00");
		}

		if (aboutRanking.getDistance() != null
				&& aboutRanking.getDistance().length() > 0) {
			// For example, "5" becomes "5.00" and "3.456" becomes "3.46", followed by the distance
			// unit.
			holder.tv_rank_kilometre.setText(formatTwoDecimals(aboutRanking
					.getDistance())
					+ "公里");
		} else {
			holder.tv_rank_kilometre.setText("0.00公里");
		}

		if (aboutRanking.getCalorie() != null
				&& aboutRanking.getCalorie().length() > 0) {
			// For example, "12345" becomes "12,345", followed by the calorie unit.
			holder.tv_rank_kilocalorie.setText(groupThousands(aboutRanking
					.getCalorie())
					+ "千卡");
		} else {
			holder.tv_rank_kilocalorie.setText("0千卡");
		}

		return convertView;
	}

	public String formatTwoDecimals(String str) {
		// The pattern always gives at least one integer digit and exactly two decimals, without
		// grouping, so "0.5" becomes "0.50". A non-numeric string makes `parseDouble` throw.
		DecimalFormat myformat = new DecimalFormat("#####0.00");
		return myformat.format(Double.parseDouble(str));
	}

	/**
	 * Adds thousands separators by reversing the text, cutting it into groups of three and
	 * reversing it back, so "1234567" becomes "1,234,567". A decimal part is kept as it is, so
	 * "1234.5" becomes "1,234.5".
	 */
	public String groupThousands(String str) {
		// The decimal part keeps its dot: "1234.5" gives ".5", and "1234" gives "".
		String decimal = str.indexOf('.') < 0 ? "" : str.substring(str.indexOf('.'));
		// Reverses the integer part so groups can be cut from its left: "1234" becomes "4321".
		String szResult = new StringBuilder(str.substring(0, str.length() - decimal.length())).reverse().toString();
		String szTemp = "";
		for (int i = 0; i < szResult.length(); i++) {
			// `i` counts groups of three. When fewer than three characters remain, they are
			// appended and the loop stops, so "4321" becomes "432," and then "432,1".
			if (i * 3 + 3 > szResult.length()) {
				szTemp += szResult.substring(i * 3, szResult.length());
				break;
			}
			szTemp += szResult.substring(i * 3, i * 3 + 3) + ",";
		}
		// When the length is a multiple of three, the last full group leaves a trailing comma:
		// "123" reversed gives "321,", which is trimmed to "321". An empty integer part skips the
		// loop and yields "".
		if (szTemp.endsWith(",")) {
			szTemp = szTemp.substring(0, szTemp.length() - 1);
		}
		// Reversing again restores the digit order, so "432,1" becomes "1,234".
		szResult = new StringBuilder(szTemp).reverse().toString();
		return szResult + decimal;
	}

	/**
	 * Holds one row's child views. Each recycled row keeps its holder in its tag, so
	 * `findViewById` runs only when the row is first inflated.
	 */
	public final class ViewHolder {
		public TextView tv_rank_no;
		public TextView tv_rank_name;
		public TextView tv_rank_time;
		public TextView tv_rank_kilometre;
		public TextView tv_rank_kilocalorie;

		public ImageView iv_rank_head;
	}

}
