/*
 * Ends a run and folds its tracked data into local storage. stopRun clears the in-motion flag and
 * saves the run through AddDataToDataBase when it has at least two track points and sport_distance
 * / 1000 is at least 0.01, except for auto-finish type 2, which saves nothing. For automatic stops
 * it also records the stop type, calls finishProgram, resets App and clears the cached counters.
 * AddDataToDataBase reads the shared App run state, stores the track points and a run row, and
 * recomputes the member's summary: experience and rank, the achievement flag strings, the medal
 * count and the running totals. It ends by resetting App and clearing the action_cache counters,
 * so every read of App must happen before that.
 */
package velravo.vhs.healthrun.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import velravo.vhs.healthrun.InMotionActivity;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.Constant;
import velravo.vhs.healthrun.db.ActionDetailTable;
import velravo.vhs.healthrun.db.ActionLstTable;
import velravo.vhs.healthrun.db.ActionSummaryTable;
import velravo.vhs.healthrun.entity.ActionLst;
import velravo.vhs.healthrun.entity.Summary;
import velravo.vhs.healthrun.service.SportService;

public class SaveSportInfoUtil
{

 /**
  * The save condition needs sport_distance of at least 10 and two or more points, which also gives
  * AddDataToDataBase the non-empty list it needs; a run that fails it leaves is_add_database
  * unchanged.
  */
 public static void stopRun(Context context, String member_id)
 {
  Constant.setInMotion(false);
  
  SharedPreferences action_cache = context.getSharedPreferences("action_cache", Context.MODE_PRIVATE);
  App app = App.getIns();

  if (SportService.isAoto_finish)
  {
   SharedPreferences userinfo = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
   // Each put is committed on its own, as a separate synchronous write.
   userinfo.edit().putBoolean("is_auto_stop", true).commit();
   userinfo.edit().putInt("auto_finish_type", SportService.auto_finish_type).commit();
   App.getIns().finishProgram();
   
   // Type 2 marks the run as handled in action_cache without writing any rows.
   if (SportService.auto_finish_type == 2)
   {
    action_cache.edit().putBoolean("is_add_database", true).commit();
   }
   else if (app.sport_distance / 1000 >= 0.01f && app.point_lst.size() >= 2)
   {
    AddDataToDataBase(context, member_id);
    action_cache.edit().putBoolean("is_add_database", true).commit();
   }
   // On the automatic path App is reset and the counters are cleared even when the run was too
   // short to save; when AddDataToDataBase ran, it has already done both.
   app.reset();
   clearCache(action_cache);
  }
  else
  {
   // On a manual stop, a run too short to save leaves App state and the cached counters as they
   // are, because only AddDataToDataBase resets them on this path.
   if (app.sport_distance / 1000 >= 0.01f && app.point_lst.size() >= 2)
   {
    AddDataToDataBase(context, member_id);
    action_cache.edit().putBoolean("is_add_database", true).commit();
   }
  }
 }
 
 /**
  * Zeroes the distance, calorie and step counters but leaves is_add_database as it was set.
  */
 private static void clearCache(SharedPreferences action_cache)
 {
  action_cache.edit().putFloat("sport_distance", 0.0f).commit();
  action_cache.edit().putInt("calorie", 0).commit();
  action_cache.edit().putInt("step_number", 0).commit();
 }

 /**
  * Needs a non-empty point_lst: the duration step indexes the first and last points, and an empty
  * list throws IndexOutOfBoundsException, which the ParseException handler does not catch.
  */
 public static void AddDataToDataBase(Context context, String member_id)
 {
  App app =App.getIns();
  
  int number = app.point_lst.size();
  CommonLog logs = new CommonLog();
  logs.e("point_lst.size() = " + number);

  int real_time = 0;
  SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  try
  {
   Date d1 = df.parse(app.point_lst.get(number - 1).getRecord_time());
   Date d2 = df.parse(app.point_lst.get(0).getRecord_time());
   long diff = d1.getTime() - d2.getTime();
   // real_time is the whole seconds between the first and last point, e.g. 10:00:00 to 10:30:15
   // gives 1815; a time that can't be parsed leaves it at 0.
   real_time = (int) (diff / 1000);
  } catch (ParseException e1)
  {
   e1.printStackTrace();
  }

  int score = 0;
  // 经验算法
  if (app.sport_distance > 100.0f)
  {
   // Score is sport_distance / 1000 × 10 × finish_experience, truncated; e.g. 5000 with 2 gives
   // 100. A distance of 100 or less earns 0.
   score = (int) (app.sport_distance / 1000 * 10 * app.finish_experience);
  }

  ActionDetailTable adt = new ActionDetailTable(context);
  ActionLstTable alt = new ActionLstTable(context);

  // The track points and the run row are both inserted before the count and distance queries
  // below, so those queries run with this run already stored.
  adt.addData(String.valueOf(app.action_id), app.point_lst);
  ActionLst action = new ActionLst();
  action.setAction_id("" + app.action_id);
  action.setMember_id(member_id);
  action.setAction_mode(app.action_mode);
  action.setAction_type("1");
  action.setTest_method("4");
  action.setDistance(app.sport_distance / 1000);
  action.setSeconds(real_time);
  action.setCalorie(app.calorie);
  action.setStep(app.step_number);
  action.setStart_time(app.point_lst.get(0).getRecord_time());
  action.setScore(score);
  action.setUpload("0");
  alt.addData(action);

  // 更新运动汇总数据表
  Summary summary = new Summary();

  ActionSummaryTable ast = new ActionSummaryTable(context);
  // A null result keeps the defaults below for every previous total.
  Summary summary_pre = ast.queryData(member_id);

  // 总汇数据
  int rank_pre_exp = 0;
  int score_pre = 0;
  int experience_pre = 0;
  int honor_num_pre = 0;
  // Defaults for a first summary: 8 run-count flags and 9 distance flags, all unset.
  String honor_action_times_pre = "00000000";
  String honor_action_distance_pre = "000000000";
  float distance_pre = 0;
  int seconds_pre = 0;
  int calorie_pre = 0;
  int step_pre = 0;
  int times_pre = 0;
  String voice_pre = "1";

  if (summary_pre != null)
  {
   rank_pre_exp = summary_pre.getRank();
   score_pre = summary_pre.getScore();
   experience_pre = summary_pre.getExperience();
   honor_num_pre = summary_pre.getHonor_num();
   honor_action_times_pre = summary_pre.getHonor_action_times();
   honor_action_distance_pre = summary_pre.getHonor_action_distance();
   distance_pre = summary_pre.getDistance();
   seconds_pre = summary_pre.getSeconds();
   calorie_pre = summary_pre.getCalorie();
   step_pre = summary_pre.getStep();
   times_pre = summary_pre.getTimes();
   voice_pre = summary_pre.getVoice();
  }

  // ----------------以下更新运动汇总内容 rank_now（按累计经验定级）----------------
  summary.setMember_id(member_id);
  int rank_now = 1;
  // Rank comes from total experience in ranges closed at the top, e.g. 3000 is rank 3 and 3001 is
  // rank 4; anything above 60000 is 10, and a negative total matches no range and stays 1.
  int experience_now = experience_pre + score;
  if (experience_now >= 0 && experience_now <= 300)
  {
   rank_now = 1;
  }
  else if (300 < experience_now && experience_now <= 1000)
  {
   rank_now = 2;
  }
  else if (1000 < experience_now && experience_now <= 3000)
  {
   rank_now = 3;
  }
  else if (3000 < experience_now && experience_now <= 6000)
  {
   rank_now = 4;
  }
  else if (6000 < experience_now && experience_now <= 12000)
  {
   rank_now = 5;
  }
  else if (12000 < experience_now && experience_now <= 20000)
  {
   rank_now = 6;
  }
  else if (20000 < experience_now && experience_now <= 30000)
  {
   rank_now = 7;
  }
  else if (30000 < experience_now && experience_now <= 45000)
  {
   rank_now = 8;
  }
  else if (45000 < experience_now && experience_now <= 60000)
  {
   rank_now = 9;
  }
  else if (60000 < experience_now)
  {
   rank_now = 10;
  }

  summary.setRank(rank_now);
  summary.setScore(score_pre + score);
  // Score and experience both grow by this run's score.
  summary.setExperience(experience_pre + score);
  
  // 次数成就（1 当天跑步两次以上，其余按累计跑步次数）
  int level = 0;
  String honor_action_times = honor_action_times_pre;
  // Each flag check reads the character at index k-1 of the previous string and passes position k
  // to specialReplace; position 1 is set when more than one run is found on this run's date.
  if (honor_action_times_pre.substring(0, 1).equals("0"))
  {
   int today_times = alt.queryTwiceToday(member_id, TimeUtil.getStringNowDate(app.action_id));
   if (today_times > 1)
   {
    honor_action_times = InMotionActivity.specialReplace(honor_action_times_pre, 1, "1");
   }
  }
  else
  {
   honor_action_times = honor_action_times_pre;
  }

  // Run-count thresholds for positions 2 to 8 are 7, 15, 20, 30, 60, 90 and 120. Checks read the
  // previous string but replacements build on the new one, so one run can set several flags, e.g.
  // a count of 35 from all zeros sets positions 2 to 5. No branch turns a set flag back to 0.
  level = alt.queryTimes(member_id);
  if (honor_action_times_pre.substring(7, 8).equals("0"))
  {
   if (level >= 120)
   {
    honor_action_times = InMotionActivity.specialReplace(honor_action_times, 8, "1");
   }
  }
  if (honor_action_times_pre.substring(6, 7).equals("0"))
  {
   if (level >= 90)
   {
    honor_action_times = InMotionActivity.specialReplace(honor_action_times, 7, "1");
   }
  }
  if (honor_action_times_pre.substring(5, 6).equals("0"))
  {
   if (level >= 60)
   {
    honor_action_times = InMotionActivity.specialReplace(honor_action_times, 6, "1");
   }
  }
  if (honor_action_times_pre.substring(4, 5).equals("0"))
  {
   if (level >= 30)
   {
    honor_action_times = InMotionActivity.specialReplace(honor_action_times, 5, "1");
   }
  }
  if (honor_action_times_pre.substring(3, 4).equals("0"))
  {
   if (level >= 20)
   {
    honor_action_times = InMotionActivity.specialReplace(honor_action_times, 4, "1");
   }
  }
  if (honor_action_times_pre.substring(2, 3).equals("0"))
  {
   if (level >= 15)
   {
    honor_action_times = InMotionActivity.specialReplace(honor_action_times, 3, "1");
   }
  }
  if (honor_action_times_pre.substring(1, 2).equals("0"))
  {
   if (level >= 7)
   {
    honor_action_times = InMotionActivity.specialReplace(honor_action_times, 2, "1");
   }
  }
  summary.setHonor_action_times(honor_action_times);

  // 跑步距离成就（单次1公里、5公里、10公里，累计20至1000公里）
  float distance_level = distance_pre + app.sport_distance / 1000;
  String honor_action_distance = honor_action_distance_pre;
  // The member's largest single run sets positions 1 to 3 when it is strictly above 1, 5 and 10;
  // e.g. 6 sets positions 1 and 2.
  float run_distance = alt.queryBigDistanceforMedal(member_id);
  if (run_distance > 10)
  {
   honor_action_distance = InMotionActivity.specialReplace(honor_action_distance, 1, "1");
   honor_action_distance = InMotionActivity.specialReplace(honor_action_distance, 2, "1");
   honor_action_distance = InMotionActivity.specialReplace(honor_action_distance, 3, "1");
  }
  else if (run_distance > 5)
  {
   honor_action_distance = InMotionActivity.specialReplace(honor_action_distance, 1, "1");
   honor_action_distance = InMotionActivity.specialReplace(honor_action_distance, 2, "1");
  }
  else if (run_distance > 1)
  {
   honor_action_distance = InMotionActivity.specialReplace(honor_action_distance, 1, "1");
  }
  // Total-distance thresholds 20, 50, 100, 200, 500 and 1000 unlock positions 4 to 9 in order,
  // each branch setting all lower ones too; e.g. 120 sets positions 4, 5 and 6. Starting from the
  // previous string keeps flags earned before.
  if (distance_level > 1000)
  {
   honor_action_distance = InMotionActivity.specialReplace(honor_action_distance, 4, "1");
   honor_action_distance = InMotionActivity.specialReplace(honor_action_distance, 5, "1");
   honor_action_distance = InMotionActivity.specialReplace(honor_action_distance, 6, "1");
   honor_action_distance = InMotionActivity.specialReplace(honor_action_distance, 7, "1");
   honor_action_distance = InMotionActivity.specialReplace(honor_action_distance, 8, "1");
   honor_action_distance = InMotionActivity.specialReplace(honor_action_distance, 9, "1");
  }
  else if (distance_level > 500)
  {
   honor_action_distance = InMotionActivity.specialReplace(honor_action_distance, 4, "1");
   honor_action_distance = InMotionActivity.specialReplace(honor_action_distance, 5, "1");
   honor_action_distance = InMotionActivity.specialReplace(honor_action_distance, 6, "1");
   honor_action_distance = InMotionActivity.specialReplace(honor_action_distance, 7, "1");
   honor_action_distance = InMotionActivity.specialReplace(honor_action_distance, 8, "1");
  }
  else if (distance_level > 200)
  {
   honor_action_distance = InMotionActivity.specialReplace(honor_action_distance, 4, "1");
   honor_action_distance = InMotionActivity.specialReplace(honor_action_distance, 5, "1");
   honor_action_distance = InMotionActivity.specialReplace(honor_action_distance, 6, "1");
   honor_action_distance = InMotionActivity.specialReplace(honor_action_distance, 7, "1");
  }
  else if (distance_level > 100)
  {
   honor_action_distance = InMotionActivity.specialReplace(honor_action_distance, 4, "1");
   honor_action_distance = InMotionActivity.specialReplace(honor_action_distance, 5, "1");
   honor_action_distance = InMotionActivity.specialReplace(honor_action_distance, 6, "1");
  }
  else if (distance_level > 50)
  {
   honor_action_distance = InMotionActivity.specialReplace(honor_action_distance, 4, "1");
   honor_action_distance = InMotionActivity.specialReplace(honor_action_distance, 5, "1");
  }
  else if (distance_level > 20)
  {
   honor_action_distance = InMotionActivity.specialReplace(honor_action_distance, 4, "1");
  }

  summary.setHonor_action_distance(honor_action_distance);

  // 勋章数
  int honor_num = 0;
  // The medal count is recounted from both strings instead of being added to; e.g. 10110000 and
  // 110100000 give 3 + 3 = 6.
  for (int i = 0; i < honor_action_times.length(); i++)
  {
   String flag = honor_action_times.substring(i, i + 1);
   if (flag.equals("1"))
   {
    honor_num++;
   }
  }
  for (int i = 0; i < honor_action_distance.length(); i++)
  {
   String flag = honor_action_distance.substring(i, i + 1);
   if (flag.equals("1"))
   {
    honor_num++;
   }
  }
  summary.setHonor_num(honor_num);

  // The total distance is rounded half-up to two decimals through BigDecimal, e.g. 12.346 becomes
  // 12.35.
  summary.setDistance(new BigDecimal(app.sport_distance / 1000 + distance_pre).setScale(2,
   BigDecimal.ROUND_HALF_UP).floatValue());

  summary.setSeconds(seconds_pre + real_time);
  summary.setCalorie(app.calorie + calorie_pre);
  summary.setStep(app.step_number + step_pre);
  // Times goes up by one for each saved run.
  summary.setTimes(times_pre + 1);

  // The voice setting carries over unchanged and defaults to "1" for a first summary.
  summary.setVoice(voice_pre);
  ast.updateData(summary);
  // Reset and cache clearing come last because every value above is read from App first.
  app.reset();
  clearCache(context.getSharedPreferences("action_cache", Context.MODE_PRIVATE));
 }
}
