/*
 * Stores the chat contact list in a local SQLite table and rebuilds it as a map. saveContactList
 * wipes the table and rewrites every given user, saveContact upserts one user, deleteContact
 * removes rows by hele name, and getContactList reads all rows back into HeleUser objects keyed by
 * hele name, deriving each one's index header letter. Both write paths use the same mapping: name
 * falls back to the hele name, role is always stored, and only the column group for the user's
 * role is filled. Every method reaches the database through the DbOpenHelper held by the instance.
 */
package cn.com.calrezo.patient.yanhuatalk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.com.calrezo.patient.yanhuatalk.Constant;
import cn.com.calrezo.patient.yanhuatalk.domain.HeleUser;

import com.easemob.util.HanziToPinyin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HeleUserDao {
    /**
     * Each constant is used both as a ContentValues key on write and in getColumnIndex on read, so
     * it must match a real column of this table; otherwise the read side cannot find it.
     */
    public static final String TABLE_NAME = "hele_user";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_MOBILE = "mobile";
    public static final String COLUMN_HUANXIN_ID = "huanxin_id";
    public static final String COLUMN_HELE_NAME = "hele_name";
    public static final String COLUMN_ROLE = "role";

    /**
     * Doctor-only columns: written and read back only when the role equals Constant.DOCTOR.
     */
    public static final String COLUMN_HOSPITAL = "hospital";
    public static final String COLUMN_TECHNICAL_TITLE = "technical_title";
    public static final String COLUMN_DEPARTMENT = "department";

    /**
     * Patient-only columns, together with the marriage-to-address group below: written and read
     * back only when the role equals Constant.PATIENT.
     */
    public static final String COLUMN_AVATAR_URL = "avatar_url";
    public static final String COLUMN_TEL1 = "tel1";
    public static final String COLUMN_TEL2 = "tel2";
    public static final String COLUMN_GENDER = "gender";
    public static final String COLUMN_BIRTHDAY = "birthday";
    public static final String COLUMN_ID_NUMBER = "idNumber";

    public static final String COLUMN_MARRIAGE = "marriage";
    public static final String COLUMN_CULTURAL_LEVEL = "cultural_level";
    public static final String COLUMN_PROVINCE = "province";
    public static final String COLUMN_CITY = "city";
    public static final String COLUMN_ADDRESS = "address";

    /**
     * Supplies the readable and writable database for every method; set once in the constructor.
     */
    private DbOpenHelper dbHelper;

    public HeleUserDao(Context context) {
        dbHelper = DbOpenHelper.getInstance(context);
    }

    /**
     * 保存好友list
     *
     * @param contactList
     */
    public void saveContactList(List<HeleUser> contactList) {
        // If the database is not open, nothing happens at all, not even the delete.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // Clears every row first, so afterwards the table holds only the given list; an empty
            // list leaves the table empty.
            db.delete(TABLE_NAME, null, null);
            for (HeleUser heleUser : contactList) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_HELE_NAME, heleUser.getHeleName());
                // A null name falls back to the hele name; an empty but non-null name is stored as
                // is, and getContactList falls back again when it reads it.
                if (heleUser.getName() != null) values.put(COLUMN_NAME, heleUser.getName());
                else
                    values.put(COLUMN_NAME, heleUser.getHeleName());
                // Null optional values are skipped rather than put, so the column takes whatever
                // default the table gives it.
                if (heleUser.getMobile() != null)
                    values.put(COLUMN_MOBILE, heleUser.getMobile());
                if (heleUser.getHuanxinId() != null)
                    values.put(COLUMN_HUANXIN_ID, heleUser.getHuanxinId());
                // Role is stored for every user and decides which column group is filled here and
                // which is read back in getContactList; a role that is neither DOCTOR nor PATIENT
                // gets only the common columns.
                values.put(COLUMN_ROLE, heleUser.getRole());
                if (heleUser.getRole() == Constant.DOCTOR) {
                    if (heleUser.getHospital() != null)
                        values.put(COLUMN_HOSPITAL, heleUser.getHospital());
                    if (heleUser.getDepartment() != null)
                        values.put(COLUMN_DEPARTMENT, heleUser.getDepartment());
                    if (heleUser.getTechnicalTitle() != null)
                        values.put(COLUMN_TECHNICAL_TITLE, heleUser.getTechnicalTitle());
                } else if (heleUser.getRole() == Constant.PATIENT) {
                    if (heleUser.getAvatarUrl() != null)
                        values.put(COLUMN_AVATAR_URL, heleUser.getAvatarUrl());
                    if (heleUser.getTel1() != null)
                        values.put(COLUMN_TEL1, heleUser.getTel1());
                    if (heleUser.getTel2() != null)
                        values.put(COLUMN_TEL2, heleUser.getTel2());
                    if (heleUser.getGender() != null)
                        values.put(COLUMN_GENDER, heleUser.getGender());
                    if (heleUser.getProvince() != null)
                        values.put(COLUMN_PROVINCE, heleUser.getProvince());
                    if (heleUser.getCity() != null)
                        values.put(COLUMN_CITY, heleUser.getCity());
                    if (heleUser.getAddress() != null)
                        values.put(COLUMN_ADDRESS, heleUser.getAddress());
                    if (heleUser.getBirthday() != null)
                        values.put(COLUMN_BIRTHDAY, heleUser.getBirthday());
                    if (heleUser.getMarriage() != null) {
                        values.put(COLUMN_MARRIAGE, heleUser.getMarriage());
                    }
                    if(heleUser.getCulturalLevel()!=null){
                        values.put(COLUMN_CULTURAL_LEVEL, heleUser.getCulturalLevel());
                    }
                    if(heleUser.getIdNumber()!=null){
                        values.put(COLUMN_ID_NUMBER, heleUser.getIdNumber());
                    }
                }
                // replace inserts the row, and if it collides with an existing row on a unique
                // constraint, that row is deleted first, so columns left out here are not carried
                // over from it.
                db.replace(TABLE_NAME, null, values);
            }
        }

    }


    /**
     * Returns an empty map when the database is not open. Each row becomes a HeleUser keyed by its
     * hele name, so two rows with the same hele name leave only the later one in the map.
     */
    public Map<String, HeleUser> getContactList() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Map<String, HeleUser> users = new HashMap<String, HeleUser>();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null);
            while (cursor.moveToNext()) {
                String heleName = cursor.getString(cursor.getColumnIndex(COLUMN_HELE_NAME));
                String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
                String mobile = cursor.getString(cursor.getColumnIndex(COLUMN_MOBILE));
                String huanxinId = cursor.getString(cursor.getColumnIndex(COLUMN_HUANXIN_ID));
                // Read as an int and compared with Constant.DOCTOR and Constant.PATIENT below to
                // pick which extra columns to read.
                int role = cursor.getInt(cursor.getColumnIndex(COLUMN_ROLE));
                HeleUser user = new HeleUser();
                user.setHeleName(heleName);
                user.setName(name);
                user.setMobile(mobile);
                user.setHuanxinId(huanxinId);
                user.setRole(role);
                // The header is derived from the name unless it is null or empty, in which case
                // the hele name is used. The chosen string must be non-empty, since charAt(0)
                // below throws on an empty string.
                String str = null;
                if (!TextUtils.isEmpty(user.getName())) str = user.getName();
                else
                    str = user.getHeleName();
                // The two fixed list entries with these hele names get an empty header. heleName
                // must be non-null here, or equals throws.
                if (heleName.equals("item_new_friends")
                        || heleName.equals("item_groups")) {
                    user.setHeader("");
                } else if (Character.isDigit(str.charAt(0))) {
                    user.setHeader("#");
                } else {
                    // Otherwise the first character goes through HanziToPinyin, and the
                    // upper-cased first letter of its target becomes the header, so "张三" yields
                    // "Z". If that letter is not an ASCII letter once lower-cased, the header
                    // becomes "#".
                    user.setHeader(HanziToPinyin.getInstance().get(str.substring(0, 1)).get(0).target.substring(0, 1)
                            .toUpperCase());
                    char header = user.getHeader().toLowerCase().charAt(0);
                    if (header < 'a' || header > 'z') {
                        user.setHeader("#");
                    }
                }
                // Doctor columns are read only for doctors, mirroring the write side; for other
                // roles these fields keep the HeleUser defaults.
                if (role == Constant.DOCTOR) {
                    String hospital = cursor.getString(cursor.getColumnIndex(COLUMN_HOSPITAL));
                    String department = cursor.getString(cursor.getColumnIndex(COLUMN_DEPARTMENT));
                    String technicalTitle = cursor.getString(cursor.getColumnIndex(COLUMN_TECHNICAL_TITLE));
                    user.setHospital(hospital);
                    user.setDepartment(department);
                    user.setTechnicalTitle(technicalTitle);
                }
                // Patient columns are read only for patients, in the same way as the doctor group
                // above.
                if (role == Constant.PATIENT) {
                    String avatarUrl = cursor.getString(cursor.getColumnIndex(COLUMN_AVATAR_URL));
                    String tel1 = cursor.getString(cursor.getColumnIndex(COLUMN_TEL1));
                    String tel2 = cursor.getString(cursor.getColumnIndex(COLUMN_TEL2));
                    String gender = cursor.getString(cursor.getColumnIndex(COLUMN_GENDER));
                    String province = cursor.getString(cursor.getColumnIndex(COLUMN_PROVINCE));
                    String city = cursor.getString(cursor.getColumnIndex(COLUMN_CITY));
                    String address = cursor.getString(cursor.getColumnIndex(COLUMN_ADDRESS));
                    String birthday = cursor.getString(cursor.getColumnIndex(COLUMN_BIRTHDAY));
                    String marriage = cursor.getString(cursor.getColumnIndex(COLUMN_MARRIAGE));
                    String culturalLevel = cursor.getString(cursor.getColumnIndex(COLUMN_CULTURAL_LEVEL));
                    String idNumber = cursor.getString(cursor.getColumnIndex(COLUMN_ID_NUMBER));
                    user.setAvatarUrl(avatarUrl);
                    user.setTel1(tel1);
                    user.setTel2(tel2);
                    user.setGender(gender);
                    user.setProvince(province);
                    user.setCity(city);
                    user.setAddress(address);
                    user.setBirthday(birthday);
                    user.setMarriage(marriage);
                    user.setCulturalLevel(culturalLevel);
                    user.setIdNumber(idNumber);
                }
                users.put(heleName, user);
            }
            cursor.close();
        }
        return users;
    }

    /**
     * 删除一个联系人
     *
     * @param heleName
     */
    public void deleteContact(String heleName) {
        // Deletes every row whose hele name equals the argument, which is passed as a bound
        // parameter. If nothing matches, nothing is deleted.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            db.delete(TABLE_NAME, COLUMN_HELE_NAME + " = ?", new String[]{heleName});
        }
    }

    /**
     * 保存一个联系人
     *
     * @param user
     */
    public void saveContact(HeleUser user) {
        // Upserts a single user without clearing the table, using the same column mapping as
        // saveContactList.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_HELE_NAME, user.getHeleName());
        if (user.getName() != null)
            values.put(COLUMN_NAME, user.getName());
        else
            values.put(COLUMN_NAME, user.getHeleName());
        if (user.getMobile() != null)
            values.put(COLUMN_MOBILE, user.getMobile());
        if (user.getHuanxinId() != null)
            values.put(COLUMN_HUANXIN_ID, user.getHuanxinId());
        values.put(COLUMN_ROLE, user.getRole());
        if (user.getRole() == Constant.DOCTOR) {
            if (user.getHospital() != null)
                values.put(COLUMN_HOSPITAL, user.getHospital());
            if (user.getDepartment() != null)
                values.put(COLUMN_DEPARTMENT, user.getDepartment());
            if (user.getTechnicalTitle() != null)
                values.put(COLUMN_TECHNICAL_TITLE, user.getTechnicalTitle());
        } else if (user.getRole() == Constant.PATIENT) {
            if (user.getAvatarUrl() != null)
                values.put(COLUMN_AVATAR_URL, user.getAvatarUrl());
            if (user.getTel1() != null)
                values.put(COLUMN_TEL1, user.getTel1());
            if (user.getTel2() != null)
                values.put(COLUMN_TEL2, user.getTel2());
            if (user.getGender() != null)
                values.put(COLUMN_GENDER, user.getGender());
            if (user.getProvince() != null)
                values.put(COLUMN_PROVINCE, user.getProvince());
            if (user.getCity() != null)
                values.put(COLUMN_CITY, user.getCity());
            if (user.getAddress() != null)
                values.put(COLUMN_ADDRESS, user.getAddress());
            if (user.getBirthday() != null)
                values.put(COLUMN_BIRTHDAY, user.getBirthday());
            if (user.getMarriage() != null) {
                values.put(COLUMN_MARRIAGE, user.getMarriage());
            }
            if (user.getCulturalLevel() != null) {
                values.put(COLUMN_CULTURAL_LEVEL, user.getCulturalLevel());
            }
            if (user.getIdNumber() != null) {
                values.put(COLUMN_ID_NUMBER, user.getIdNumber());
            }
        }
        // The values are built before this check, but nothing is written unless the database is
        // open.
        if (db.isOpen()) {
            db.replace(TABLE_NAME, null, values);
        }
    }

}
