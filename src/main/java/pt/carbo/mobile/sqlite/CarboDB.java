/*
 * Stores and queries the app's food catalogue, its logged meals and the foods eaten in each meal,
 * in a local SQLite database of three tables whose rows are addressed by their SQLite rowid. The
 * constructor opens the database through the inner SQLiteOpenHelper, which on first creation
 * builds the tables and fills the food table from a bundled CSV resource. The public methods are
 * thin wrappers that return a Cursor or a success flag. A meal-food row points at a meal rowid and
 * optionally at a food rowid. Meal totals are not derived here: after adding or deleting meal-food
 * rows a caller writes the new totals with updateMeal.
 */
package pt.carbo.mobile.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.opencsv.CSVReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.Normalizer;
import java.util.Calendar;

import pt.carbo.mobile.R;
import pt.carbo.mobile.utils.MyLogger;

public class CarboDB
{
	/**
	 * The food table holds the seeded catalogue, the meal table one row per logged meal, and the
	 * meal-food table one row per food entry of a meal.
	 */
	private static final String TABELE_FOODINFO = "t_foodinfo";
	private static final String TABELE_MEAL = "t_meal";
	private static final String TABELE_MEALFOOD = "t_mealfood";

	/**
	 * year, mouth and dayofweek are derived from date when a meal is inserted, and no method here
	 * changes them afterwards.
	 */
	private static final String COLUMN_MEAL_TYPE = "type";
	private static final String COLUMN_MEAL_DATE = "date";
	private static final String COLUMN_MEAL_GLIC_PREPRAND = "glipreprand";
	private static final String COLUMN_MEAL_GLIC_POSPRAND = "gliposprand";
	private static final String COLUMN_MEAL_GLIC_ALVO = "glialvo";
	private static final String COLUMN_MEAL_GLIC_FSI = "fsi";
	private static final String COLUMN_MEAL_GLIC_RACIO = "racioihc";
	private static final String COLUMN_MEAL_FOODCOUNT = "foodcount";
	private static final String COLUMN_MEAL_CALCOUNT = "calcount";
	private static final String COLUMN_MEAL_HCCOUNT = "hccount";
	private static final String COLUMN_MEAL_YEAR = "year";
	private static final String COLUMN_MEAL_MOUTH = "mouth";
	private static final String COLUMN_MEAL_WEEKDAY = "dayofweek";

	private static final String COLUMN_MEALFOOD_IDMEAL = "idmeal";
	private static final String COLUMN_MEALFOOD_IDFOOD = "idfood";
	/**
	 * These share their names with the meal totals, so a query joining the meal table to this one
	 * must qualify them with a table alias.
	 */
	private static final String COLUMN_MEALFOOD_HCCOUNT = "hccount";
	private static final String COLUMN_MEALFOOD_CALCOUNT = "calcount";
	private static final String COLUMN_MEALFOOD_QUANTTYPE = "quanttype";
	private static final String COLUMN_MEALFOOD_QUANTTOTAL = "quanttotal";

	/**
	 * nameascci holds the name with accents stripped and is what searches match and sort on. last
	 * holds the epoch-millisecond time a food was last marked, or NULL if it never was.
	 */
	private static final String COLUMN_FOODINFO_FOODNAME = "name";
	private static final String COLUMN_FOODINFO_FOODNAME_ASCCI = "nameascci";
	private static final String COLUMN_FOODINFO_HC100G = "hc100mg";
	private static final String COLUMN_FOODINFO_CAL100G = "cal100mg";
	private static final String COLUMN_FOODINFO_HC100ML = "hc100ml";
	private static final String COLUMN_FOODINFO_CAL100ML = "cal100ml";
	private static final String COLUMN_FOODINFO_UNITY_HC = "unityhc";
	private static final String COLUMN_FOODINFO_UNITY_CAL = "unitycal";
	private static final String COLUMN_FOODINFO_UNITY_WEIGTH = "unityweigth";
	private static final String COLUMN_FOODINFO_UNITY_VOLUME = "unityvolume";
	private static final String COLUMN_FOODINFO_MEASURE_KEY = "measkey";
	private static final String COLUMN_FOODINFO_MEASURE_HC = "meashc";
	private static final String COLUMN_FOODINFO_MEASURE_CAL = "meascal";
	private static final String COLUMN_FOODINFO_MEASURE_WEIGTH = "measweigth";
	private static final String COLUMN_FOODINFO_MEASURE_VOLUME = "measvolume";
	private static final String COLUMN_FOODINFO_GLUTEN = "gluten";
	private static final String COLUMN_FOODINFO_LAST_SEARCH_DATE = "last";

	/**
	 * Holds only the column list and ends before VALUES. Callers append a "VALUES (...)" clause
	 * whose 16 values follow this exact order. last is left out and so starts as NULL.
	 */
	private static final String QUERY_INSERT_FOODINFO = "INSERT INTO "
			+ TABELE_FOODINFO
			+ "("
			+ COLUMN_FOODINFO_FOODNAME
			+ ", "
			+ COLUMN_FOODINFO_FOODNAME_ASCCI
			+ ", "
			+ COLUMN_FOODINFO_HC100G
			+ ", "
			+ COLUMN_FOODINFO_CAL100G
			+ ", "
			+ COLUMN_FOODINFO_HC100ML
			+ ", "
			+ COLUMN_FOODINFO_CAL100ML
			+ ", "
			+ COLUMN_FOODINFO_UNITY_HC
			+ ", "
			+ COLUMN_FOODINFO_UNITY_CAL
			+ ", "
			+ COLUMN_FOODINFO_UNITY_WEIGTH
			+ ", "
			+ COLUMN_FOODINFO_UNITY_VOLUME
			+ ", "
			+ COLUMN_FOODINFO_MEASURE_KEY
			+ ", "
			+ COLUMN_FOODINFO_MEASURE_HC
			+ ", "
			+ COLUMN_FOODINFO_MEASURE_CAL
			+ ", "
			+ COLUMN_FOODINFO_MEASURE_WEIGTH
			+ ", "
			+ COLUMN_FOODINFO_MEASURE_VOLUME
			+ ", "
			+ COLUMN_FOODINFO_GLUTEN
			+ ") ";

	/**
	 * Result columns by index: 0 meal-food rowid, 1 hccount, 2 quanttype, 3 quanttotal, 4 name, 5
	 * measkey, 6 food rowid, 7 calcount. The bare hccount and calcount resolve to the meal-food
	 * table because the food table has no such columns. The LEFT JOIN keeps entries whose idfood
	 * is NULL and gives them NULL in columns 4 to 6.
	 */
	private static final String QUERY_SELECT_MEALFOODS =
			"SELECT MF.rowid, hccount, quanttype, quanttotal, name, measkey, F.rowid ,calcount " +
					" FROM "+ TABELE_MEALFOOD +" as MF LEFT JOIN "
					+ TABELE_FOODINFO + " as F " +
					" ON F.rowid=MF." + COLUMN_MEALFOOD_IDFOOD +
					" WHERE MF."+COLUMN_MEALFOOD_IDMEAL+"=? " +
					" ORDER BY "+COLUMN_FOODINFO_FOODNAME_ASCCI+" ASC";


	/**
	 * The literal & is a placeholder that getFoodsToExport replaces with a meal type list, and the
	 * two ? are inclusive date bounds. Columns by index: 0 meal-food rowid, 1 date, 2 type, 3
	 * glipreprand, 4 glialvo, 5 fsi, 6 racioihc, 7 gliposprand, 8 foodcount, 9 meal hccount, 10
	 * meal calcount, 11 mouth, 12 entry hccount, 13 entry calcount, 14 quanttype, 15 quanttotal,
	 * 16 name, 17 measkey. A meal with no meal-food rows yields nothing, because the WHERE clause
	 * joins the meal to its entries.
	 */
	private static final String QUERY_SELECT_MEALS_TO_EXPORT =
			"SELECT MF.rowid, M."+COLUMN_MEAL_DATE+", M."+COLUMN_MEAL_TYPE + ", M."+COLUMN_MEAL_GLIC_PREPRAND
					+ ", M."+COLUMN_MEAL_GLIC_ALVO + ", M."+COLUMN_MEAL_GLIC_FSI + ", M."+COLUMN_MEAL_GLIC_RACIO
					+ ", M."+COLUMN_MEAL_GLIC_POSPRAND + ", M."+COLUMN_MEAL_FOODCOUNT + ", M."+COLUMN_MEAL_HCCOUNT
					+ ", M."+COLUMN_MEAL_CALCOUNT + ", M."+COLUMN_MEAL_MOUTH + ", MF."+COLUMN_MEALFOOD_HCCOUNT
					+ ", MF."+COLUMN_MEALFOOD_CALCOUNT+ ", MF."+COLUMN_MEALFOOD_QUANTTYPE
					+ ", MF."+COLUMN_MEALFOOD_QUANTTOTAL
					+ ", F."+COLUMN_FOODINFO_FOODNAME+ ", "+COLUMN_FOODINFO_MEASURE_KEY +
					" FROM "+ TABELE_MEAL +" as M, " + TABELE_MEALFOOD +" as MF LEFT JOIN "
					+ TABELE_FOODINFO + " as F " +
					" ON F.rowid=MF." + COLUMN_MEALFOOD_IDFOOD +
					" WHERE M."+COLUMN_MEAL_TYPE+" IN (&) AND"+
					" MF."+COLUMN_MEALFOOD_IDMEAL+"=M.rowid" +
					" AND "+COLUMN_MEAL_DATE+" >=? AND "+COLUMN_MEAL_DATE+" <=? " +
					" ORDER BY M."+COLUMN_MEAL_DATE+" ASC, M."+COLUMN_MEAL_TYPE+" ASC, F."+COLUMN_FOODINFO_FOODNAME_ASCCI+" ASC";


	/**
	 * rowid is aliased _id because Android's CursorAdapter needs a column with that name. The
	 * other columns follow at indexes 1 to 13 in this order.
	 */
	private static final String[] SELECT_MEALINFO = new String[]
			{
					"rowid as _id",
					COLUMN_MEAL_TYPE,
					COLUMN_MEAL_DATE,
					COLUMN_MEAL_FOODCOUNT,
					COLUMN_MEAL_HCCOUNT,
					COLUMN_MEAL_CALCOUNT,
					COLUMN_MEAL_GLIC_FSI,
					COLUMN_MEAL_GLIC_PREPRAND,
					COLUMN_MEAL_GLIC_RACIO,
					COLUMN_MEAL_GLIC_ALVO,
					COLUMN_MEAL_GLIC_POSPRAND,
					COLUMN_MEAL_YEAR,
					COLUMN_MEAL_MOUTH,
					COLUMN_MEAL_WEEKDAY
			};

	/**
	 * Uses the same _id alias. nameascci is not returned, and last sits at index 16.
	 */
	private static final String[] SELECT_FOODINFO = new String[]
			{
					"rowid as _id",
					COLUMN_FOODINFO_FOODNAME,
					COLUMN_FOODINFO_HC100G,
					COLUMN_FOODINFO_CAL100G,
					COLUMN_FOODINFO_HC100ML,
					COLUMN_FOODINFO_CAL100ML,
					COLUMN_FOODINFO_UNITY_HC,
					COLUMN_FOODINFO_UNITY_CAL,
					COLUMN_FOODINFO_UNITY_WEIGTH,
					COLUMN_FOODINFO_UNITY_VOLUME,
					COLUMN_FOODINFO_MEASURE_KEY,
					COLUMN_FOODINFO_MEASURE_HC,
					COLUMN_FOODINFO_MEASURE_CAL,
					COLUMN_FOODINFO_MEASURE_WEIGTH,
					COLUMN_FOODINFO_MEASURE_VOLUME,
					COLUMN_FOODINFO_GLUTEN,
					COLUMN_FOODINFO_LAST_SEARCH_DATE
			};

	/**
	 * Returns both foreign keys of one entry. idfood reads as NULL for entries added without a
	 * catalogue food.
	 */
	private static final String[] SELECT_MEALFOOD = new String[]
			{
					"rowid as _id",
					COLUMN_MEALFOOD_IDFOOD,
					COLUMN_MEALFOOD_IDMEAL,
					COLUMN_MEALFOOD_HCCOUNT,
					COLUMN_MEALFOOD_CALCOUNT,
					COLUMN_MEALFOOD_QUANTTYPE,
					COLUMN_MEALFOOD_QUANTTOTAL,
			};




	private SQLiteDatabase _sqlitedb;
	/**
	 * The field is static, so the helper created most recently is shared by all instances.
	 */
	private static CarboSQLiteHelper _sqlitehelper = null;


	/**
	 * Turns one CSV text cell into an SQL string literal for the seed insert. An empty cell
	 * becomes NULL, one pair of surrounding double quotes is dropped, single quotes are doubled
	 * and CRLF becomes LF. For example, the cell "x'y" with its quotes becomes 'x''y'. The value
	 * must not be null.
	 */
	private String scapeSQLStr(String value)
	{
		if(value.equals("")) return "NULL";
		if(value.startsWith("\"") && value.endsWith("\""))
		{
			value = value.substring(1, value.length()-1);
		}
		// Doubling a quote escapes it inside an SQL literal, so a name with an apostrophe does not
		// end the literal early.
		value = value.replace("'", "''");
		value = value.replace("\r\n","\n");
		value="'"+value+"'";
		return value;
	}

	/**
	 * Empty cells become NULL. Any other text goes into the SQL unchanged, so numeric CSV cells
	 * must already be valid SQL numbers such as 12.5.
	 */
	private String scapeSQLFloat(String value)
	{
		if(value.equals("")) return "NULL";
		return value;
	}





	/**
	 * Getting the writable database runs the helper's onCreate when the database file is absent.
	 * That creates the tables and imports the seed CSV before the constructor returns.
	 */
	public CarboDB(Context ctx)
	{
		if(_sqlitedb == null)
			_sqlitehelper = new CarboSQLiteHelper(ctx);

		_sqlitedb = _sqlitehelper.getWritableDatabase();
	}

	/**
	 * After this, any further call on this instance fails, because SQLiteDatabase rejects use once
	 * closed.
	 */
	public void close()
	{
		_sqlitedb.close();
	}





	public Cursor getFoodsToList(String filtername)
	{
		// The filter is reduced the same way the seed reduced the names. NFD splits each accented
		// letter into a base letter plus marks, the non-ASCII marks are removed, pairs of spaces
		// collapse to one, and each space becomes a wildcard. For example, "maçã verde" becomes
		// "%maca%verde%", which matches any name containing maca followed later by verde, ignoring
		// ASCII case. An empty filter gives "%%" and lists every food.
		return _sqlitedb.query
		(
				TABELE_FOODINFO,
				new String[]{ "rowid as _id", COLUMN_FOODINFO_FOODNAME},
				COLUMN_FOODINFO_FOODNAME_ASCCI + " COLLATE NOCASE LIKE ?",
				new String[]{ "%" +
						Normalizer.normalize(filtername, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").replace("  "," ").replace(" ","%") +
						"%"},
				null,
				null,
				COLUMN_FOODINFO_FOODNAME_ASCCI + " COLLATE NOCASE"
		);
	}

	/**
	 * mealList is pasted into the IN clause as text, so it must be a comma-separated list of type
	 * numbers such as "0,2". dIni and dhFim bind as the inclusive date bounds.
	 */
	public Cursor getFoodsToExport(String mealList, long dIni, long dhFim)
	{
		String query = QUERY_SELECT_MEALS_TO_EXPORT.replace("&",mealList);
		return _sqlitedb.rawQuery(query,new String[]{dIni+"", dhFim+""});

	}

	/**
	 * Only foods marked by updateLastSeacrh appear, most recently marked first.
	 */
	public Cursor getFoodsRecenlyToList()
	{
		return _sqlitedb.query
				(
						TABELE_FOODINFO,
						new String[]{ "rowid as _id", COLUMN_FOODINFO_FOODNAME},
						COLUMN_FOODINFO_LAST_SEARCH_DATE + " IS NOT NULL",
						new String[0],
						null,
						null,
						COLUMN_FOODINFO_LAST_SEARCH_DATE+" DESC"
				);
	}

	/**
	 * Stamps the food with the current time so that getFoodsRecenlyToList lists it first. Returns
	 * false when no food has that rowid.
	 */
	public boolean updateLastSeacrh(long foodid)
	{
		ContentValues vs = new ContentValues();
		vs.put(COLUMN_FOODINFO_LAST_SEARCH_DATE, Calendar.getInstance().getTimeInMillis());

		int count = _sqlitedb.update(
				TABELE_FOODINFO,
				vs,
				"rowid=?",
				new String[]{foodid+""});
		return count>0;
	}

	/**
	 * Returns one row in SELECT_FOODINFO order, or an empty cursor for an unknown id.
	 */
	public Cursor getFoodInfo(long id)
	{
		return _sqlitedb.query
				(
						TABELE_FOODINFO,
						SELECT_FOODINFO,
						"rowid=?",
						new String[]{id+""},
						null,
						null,
						null
				);
	}




	/**
	 * Matches date exactly, so the value must be the same millisecond instant that insertNewMeal
	 * stored for that day. Rows come back ordered by meal type.
	 */
	public Cursor getMealsOfDay(long daymliisseconds)
	{
		return _sqlitedb.query
		(
				TABELE_MEAL,
				SELECT_MEALINFO,
				COLUMN_MEAL_DATE+"=?",
				new String[]{daymliisseconds+""},
				null,
				null,
				COLUMN_MEAL_TYPE
		);
	}

	/**
	 * Nothing in the schema prevents two meals with the same day and type, so the cursor may hold
	 * several rows or none.
	 */
	public Cursor getMealOfDayInfo(long daymliisseconds, int type)
	{
		return _sqlitedb.query
		(
				TABELE_MEAL,
				SELECT_MEALINFO,
				COLUMN_MEAL_DATE+"=? AND "+COLUMN_MEAL_TYPE+"=?",
				new String[]{daymliisseconds+"", type+""},
				null,
				null,
				null
		);
	}

	/**
	 * types is pasted into the IN clause as text and must be a comma-separated list of type
	 * numbers. Both date bounds are inclusive.
	 */
	public Cursor gewtMealsToExport(long minDate, long maxDate, String types)
	{
		return _sqlitedb.query
		(
				TABELE_MEAL,
				SELECT_MEALINFO,
				COLUMN_MEAL_DATE+" >=? AND "+ COLUMN_MEAL_DATE+" <=? AND "+COLUMN_MEAL_TYPE+" IN ("+ types +")",
				new String[]{minDate+"", maxDate+""},
				null,
				null,
				COLUMN_MEAL_DATE+" ASC, "+COLUMN_MEAL_TYPE+" ASC"
		);
	}




	/**
	 * Returns the entries of one meal in QUERY_SELECT_MEALFOODS column order, sorted by
	 * accent-free name. Entries with no food come first, because NULL sorts lowest.
	 */
	public Cursor getFoodsOfMeal(long mealid)
	{
		return _sqlitedb.rawQuery(QUERY_SELECT_MEALFOODS,
				new String[]{mealid+""});
	}


	public Cursor getMealFoodRegist(long regid)
	{
		return _sqlitedb.query
		(
				TABELE_MEALFOOD,
				SELECT_MEALFOOD,
				"rowid=?",
				new String[]{regid+""},
				null,
				null,
				null
		);
	}


	/**
	 * Returns the new meal rowid, or -1 if SQLite rejects the insert. hccount and gliposprand
	 * start as NULL, and foodcount and calcount start as 0.
	 */
	public long insertNewMeal(int type, long day, float glicpre, float glialvo, float fsi, float racioih)
	{
		ContentValues vals = new ContentValues();
		vals.put(COLUMN_MEAL_TYPE, type);
		vals.put(COLUMN_MEAL_DATE, day);
		vals.put(COLUMN_MEAL_GLIC_PREPRAND, glicpre);
		vals.put(COLUMN_MEAL_GLIC_ALVO, glialvo);
		vals.put(COLUMN_MEAL_GLIC_FSI,fsi);
		vals.put(COLUMN_MEAL_GLIC_RACIO, racioih);

		// The derived columns use the device's default time zone and Calendar's numbering. MONTH
		// is zero-based, so a day in March stores mouth 2. DAY_OF_WEEK runs from 1 for Sunday to 7
		// for Saturday.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(day);
		vals.put(COLUMN_MEAL_YEAR, c.get(Calendar.YEAR));
		vals.put(COLUMN_MEAL_MOUTH, c.get(Calendar.MONTH));
		vals.put(COLUMN_MEAL_WEEKDAY, c.get(Calendar.DAY_OF_WEEK));

		return _sqlitedb.insert(TABELE_MEAL,null,vals);
	}

	/**
	 * glicpos is a boxed Float so a caller can pass null, which writes NULL and clears the
	 * postprandial value. The other four values are always overwritten.
	 */
	public boolean updateGlicemicInfo(long mealid, float glicpre, float glialvo, float fsi, float racioih,Float glicpos)
	{
		ContentValues vals = new ContentValues();
		vals.put(COLUMN_MEAL_GLIC_PREPRAND, glicpre);
		vals.put(COLUMN_MEAL_GLIC_POSPRAND, glicpos);
		vals.put(COLUMN_MEAL_GLIC_ALVO, glialvo);
		vals.put(COLUMN_MEAL_GLIC_FSI,fsi);
		vals.put(COLUMN_MEAL_GLIC_RACIO, racioih);


		int count = _sqlitedb.update(
				TABELE_MEAL,
				vals,
				"rowid=?",
				new String[]{mealid+""});
		return count>0;
	}

	/**
	 * Writes only the postprandial value. Returns false when no meal has that rowid.
	 */
	public boolean updateGlicemicPos(long mealid, float glicpos)
	{
		ContentValues vals = new ContentValues();

		vals.put(COLUMN_MEAL_GLIC_POSPRAND, glicpos);

		int count = _sqlitedb.update(
				TABELE_MEAL,
				vals,
				"rowid=?",
				new String[]{mealid+""});
		return count>0;
	}

	/**
	 * Adds one food entry to a meal without touching the meal's totals. Returns true when SQLite
	 * assigned a rowid.
	 */
	public boolean insertNewFoodinMeal(long mealid, long foodID, float hcing, float caling, int quanttype , float quanttoal)
	{

		ContentValues vals = new ContentValues();
		vals.put(COLUMN_MEALFOOD_IDMEAL, mealid);
		// -1 marks an entry with no catalogue food. idfood then stays NULL, and
		// QUERY_SELECT_MEALFOODS shows a NULL name and measkey for it.
		if(foodID != -1l )
		{
			vals.put(COLUMN_MEALFOOD_IDFOOD, foodID);
		}
		vals.put(COLUMN_MEALFOOD_HCCOUNT,hcing);
		vals.put(COLUMN_MEALFOOD_CALCOUNT,caling);
		vals.put(COLUMN_MEALFOOD_QUANTTYPE,quanttype);
		vals.put(COLUMN_MEALFOOD_QUANTTOTAL,quanttoal);

		long res = _sqlitedb.insert(TABELE_MEALFOOD,null,vals);
		return  (res != -1);
	}

	/**
	 * Overwrites the meal's three totals with the caller's values. Nothing here sums the meal-food
	 * rows.
	 */
	public boolean updateMeal(long mealid,float hcCount,float calCount,int foodCount){
		ContentValues vals = new ContentValues();
		vals.put(COLUMN_MEAL_HCCOUNT, hcCount);
		vals.put(COLUMN_MEAL_CALCOUNT, calCount);
		vals.put(COLUMN_MEAL_FOODCOUNT, foodCount);
		int count = _sqlitedb.update(
				TABELE_MEAL,
				vals,
				"rowid=?",
				new String[]{mealid+""});
		return count>0;
	}

	/**
	 * The meal's totals keep their old values until updateMeal is called.
	 */
	public boolean deleteMealFood(long registerId){

		int count = _sqlitedb.delete(
				TABELE_MEALFOOD,
				"rowid=?",
				new String[]{registerId+""});
		return count>0;

	}



	public Cursor getMealInfoById(long mealid)
	{
		return _sqlitedb.query
		(
				TABELE_MEAL,
				SELECT_MEALINFO,
				"rowid=?",
				new String[]{mealid+""},
				null,
				null,
				null
		);
	}

	/**
	 * The first argument binds the upper date bound and the second the lower one, both inclusive.
	 * Yields one row per meal type present in the range, with the average in column 0 and the type
	 * in column 1. An empty range gives no rows.
	 */
	public Cursor getAvgGlicByMealType(long todayms, long mindate) {
		return _sqlitedb.rawQuery("SELECT avg("+COLUMN_MEAL_GLIC_PREPRAND+"), "+COLUMN_MEAL_TYPE+" FROM "+ TABELE_MEAL+
				" WHERE "+COLUMN_MEAL_DATE+"<=? AND "+COLUMN_MEAL_DATE+">=?" +
				" GROUP BY "+COLUMN_MEAL_TYPE,
				new String[]{todayms+"", ""+mindate});
	}

	/**
	 * Takes its bounds in the same order as getAvgGlicByMealType. Without GROUP BY the aggregate
	 * always yields exactly one row, whose average is NULL when no meal falls in the range.
	 */
	public Cursor getAvgGlic(long todayms, long mindate) {
		return _sqlitedb.rawQuery("SELECT avg("+COLUMN_MEAL_GLIC_PREPRAND+") FROM "+ TABELE_MEAL+
				" WHERE "+COLUMN_MEAL_DATE+"<=? AND "+COLUMN_MEAL_DATE+">=?",
				new String[]{todayms+"", ""+mindate});
	}

	/**
	 * Returns the single pre-prandial values in the range, upper bound first, ordered by date and
	 * then type. Columns are glipreprand, date, type and dayofweek.
	 */
	public Cursor getGlic7days(long todayms, long last7daysms) {
		return _sqlitedb.rawQuery("SELECT "+COLUMN_MEAL_GLIC_PREPRAND+", "+COLUMN_MEAL_DATE+", "+COLUMN_MEAL_TYPE+", "+COLUMN_MEAL_WEEKDAY+" FROM "+ TABELE_MEAL +
				" WHERE "+COLUMN_MEAL_DATE+"<=? AND "+COLUMN_MEAL_DATE+">=? " +
				" ORDER BY "+COLUMN_MEAL_DATE+" ASC, "+COLUMN_MEAL_TYPE+" ASC",
				new String[]{todayms+"", ""+last7daysms});
	}

	/**
	 * month is zero-based, as stored by insertNewMeal. Yields a single row: the average
	 * pre-prandial glycaemia of that one month of that year.
	 */
	public Cursor getAvgGlicPreByMonth(int year, int month) {
		// avg is NULL when the month has no meals, and the bare mouth and year columns then come
		// back NULL too. Otherwise they equal the arguments, because the WHERE clause fixes them.
		return _sqlitedb.rawQuery("SELECT avg("+COLUMN_MEAL_GLIC_PREPRAND+"), "+COLUMN_MEAL_MOUTH+", "+COLUMN_MEAL_YEAR+" FROM "+ TABELE_MEAL+
				" WHERE "+COLUMN_MEAL_YEAR+" =? AND "+COLUMN_MEAL_MOUTH+" =? ",
				new String[]{year+"", month+""});
	}




	/**
	 * The class is not static, so the seeding code can call the outer scapeSQLStr and
	 * scapeSQLFloat.
	 */
	private class CarboSQLiteHelper extends SQLiteOpenHelper
	{
		private final static String TAG = "GGSQLiteHelper";
		private Context _ctx;

		public CarboSQLiteHelper(Context context)
		{
			// The database file is carbo.db at schema version 1. The version stored in the file
			// decides whether onCreate or onUpgrade runs.
			super(context, "carbo.db", null, 1);
			_ctx = context;
		}

		/**
		 * SQLiteOpenHelper calls this only when the database file does not exist yet. No table
		 * declares a key, so the implicit rowid is each row's id.
		 */
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			MyLogger.log_d(" *** CREATE DATABASE *** ");
			String query = "";
			query += "CREATE TABLE " + TABELE_FOODINFO + " (";
			query += COLUMN_FOODINFO_FOODNAME + " TEXT NOT NULL, ";
			query += COLUMN_FOODINFO_FOODNAME_ASCCI + " TEXT NOT NULL, ";
			query += COLUMN_FOODINFO_HC100G + " REAL, ";
			query += COLUMN_FOODINFO_CAL100G + " REAL, ";
			query += COLUMN_FOODINFO_HC100ML + " REAL, ";
			query += COLUMN_FOODINFO_CAL100ML + " REAL, ";
			query += COLUMN_FOODINFO_UNITY_HC + " REAL, ";
			query += COLUMN_FOODINFO_UNITY_CAL + " REAL, ";
			query += COLUMN_FOODINFO_UNITY_WEIGTH + " REAL, ";
			query += COLUMN_FOODINFO_UNITY_VOLUME + " REAL, ";
			query += COLUMN_FOODINFO_MEASURE_KEY + " REAL, ";
			query += COLUMN_FOODINFO_MEASURE_HC + " REAL, ";
			query += COLUMN_FOODINFO_MEASURE_CAL + " REAL, ";
			query += COLUMN_FOODINFO_MEASURE_WEIGTH + " REAL, ";
			query += COLUMN_FOODINFO_MEASURE_VOLUME + " REAL, ";
			query += COLUMN_FOODINFO_GLUTEN + " INTEGER NOT NULL, ";
			query += COLUMN_FOODINFO_LAST_SEARCH_DATE + " INTEGER";
			query += ")";
			db.execSQL(query);
			query = "";
			query += "CREATE TABLE " + TABELE_MEAL + " (";
			query += COLUMN_MEAL_TYPE + " INTEGER NOT NULL, ";
			query += COLUMN_MEAL_DATE + " INTEGER NOT NULL, ";
			query += COLUMN_MEAL_HCCOUNT + " REAL, ";
			query += COLUMN_MEAL_GLIC_FSI + " REAL NOT NULL, ";
			query += COLUMN_MEAL_GLIC_PREPRAND + " REAL NOT NULL, ";
			query += COLUMN_MEAL_GLIC_POSPRAND + " REAL, ";
			query += COLUMN_MEAL_GLIC_RACIO + " REAL NOT NULL, ";
			query += COLUMN_MEAL_GLIC_ALVO + " REAL NOT NULL, ";
			query += COLUMN_MEAL_FOODCOUNT + " REAL NOT NULL DEFAULT 0, ";
			query += COLUMN_MEAL_CALCOUNT + " REAL NOT NULL DEFAULT 0, ";
			query += COLUMN_MEAL_YEAR + " INTEGER NOT NULL, ";
			query += COLUMN_MEAL_MOUTH + " INTEGER NOT NULL, ";
			query += COLUMN_MEAL_WEEKDAY + " INTEGER NOT NULL";
			query += ")";
			db.execSQL(query);
			query = "";
			query += "CREATE TABLE " + TABELE_MEALFOOD + " (";
			query += COLUMN_MEALFOOD_IDMEAL + " INTEGER NOT NULL, ";
			// This is the only nullable link column. Entries without a catalogue food keep it
			// NULL.
			query += COLUMN_MEALFOOD_IDFOOD + " INTEGER, ";
			query += COLUMN_MEALFOOD_HCCOUNT + " REAL NOT NULL, ";
			query += COLUMN_MEALFOOD_CALCOUNT + " REAL NOT NULL, ";
			query += COLUMN_MEALFOOD_QUANTTYPE + " INTEGER NOT NULL, ";
			query += COLUMN_MEALFOOD_QUANTTOTAL + " REAL NOT NULL";
			query += ")";
			db.execSQL(query);

			this.defaultdata(db);
		}

		/**
		 * Runs only when the stored version is lower than the one passed to the constructor. With
		 * both at 1 it is not reached.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

		/**
		 * Reads the raw CSV resource row by row and builds one INSERT per row, reordering the
		 * cells to match QUERY_INSERT_FOODINFO. Each row needs at least 15 fields, indexes 0 to
		 * 14, or the array access throws. An IOException is only logged, and the rows already
		 * inserted stay in place.
		 */
		private void defaultdata(SQLiteDatabase db)
		{
			MyLogger.log_d(" *** INSERT DEFAULT DATA *** ");
			InputStream is = _ctx.getResources().openRawResource(R.raw.carbo_dados_v1);
			InputStreamReader ir = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(ir);
			CSVReader csv = new CSVReader(br);
			String line[];
			int i = 0;

			// Closing the CSV reader closes the readers and the raw stream under it, on either path.
			try (csv)
			{
				while( (line = csv.readNext()) != null)
				{
					String values = "";
					values += "VALUES (";
					values += scapeSQLStr(line[0])+", "; //NOME
					// The accent-free copy is built with the same NFD and non-ASCII removal that
					// getFoodsToList applies to the filter, so searches line up with the stored
					// names.
					values += scapeSQLStr(Normalizer.normalize(line[0], Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", ""))+", "; //NOME ASCII
					// CSV order differs from column order. Cells 1 and 3 hold carbohydrate and
					// calories per 100 g, cells 2 and 4 the same per 100 ml, cells 7 and 8 the
					// same per unit, and cells 5 and 6 the unit weight and volume.
					values += scapeSQLFloat(line[1])+", "; //HC100g
					values += scapeSQLFloat(line[3])+", "; //Cal100g
					values += scapeSQLFloat(line[2])+", "; //HC100ml
					values += scapeSQLFloat(line[4])+", "; //CAl100ml
					values += scapeSQLFloat(line[7])+", "; //OpcoesHC
					values += scapeSQLFloat(line[8])+", "; //Opcoes Cal
					values += scapeSQLFloat(line[5])+", ";
					values += scapeSQLFloat(line[6])+", ";
					// measkey is declared REAL but receives text. SQLite's REAL affinity converts
					// the text only if it looks numeric and otherwise stores it as TEXT.
					values += scapeSQLStr(line[9])+", "; //Medida (NOTAS)
					values += scapeSQLFloat(line[12])+", "; //HC Medida (NOTAS)
					values += scapeSQLFloat(line[13])+", "; //Cal Medida (NOTAS)
					values += scapeSQLFloat(line[10])+", "; //PESO Medida (NOTAS)
					values += scapeSQLFloat(line[11])+", "; //Volume Medida (NOTAS)
					// gluten is NOT NULL, so an empty cell here makes execSQL throw an
					// SQLException, which the IOException handler does not catch.
					values += scapeSQLFloat(line[14])+")"; //Gluten
					db.execSQL(QUERY_INSERT_FOODINFO+values);
					i++;
				}

				MyLogger.log_d("******* CSV VALUES READED: "+i);
				// Counts the table rows after the loop, so the log shows the parsed rows next to
				// the stored rows.
				Cursor s = db.rawQuery("SELECT count(rowid) FROM "+TABELE_FOODINFO, new String[0]);
				s.moveToFirst();
				i = s.getInt(0);
				MyLogger.log_d("********* VALUES INSERTED: "+i);
				s.close();
			}
			catch (IOException e) { MyLogger.log_e(TAG, "IOException: "+e.getMessage()); }
		}
	}
}
