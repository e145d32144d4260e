/*
 * Checks for updates in two independent flows and reports each outcome as one of the integer
 * result codes below, through a caller-supplied callback. The APK flow asks either the configured
 * version-config endpoint or the app-version service whether a newer build exists, and if one
 * does, it shows a FileDownloadDialog that downloads it. The page flow sends the locally stored
 * page versions to the server and downloads any changed page resources. It then runs the returned
 * SQL scripts against the local SQLite database and saves the new version records in one
 * transaction. Create scripts for a table that already exists rebuild it through a temporary copy,
 * so existing rows survive a schema change; the static createSqlExeced list tracks which tables
 * were rebuilt during one execSql run and is cleared when that run ends.
 */
package com.bi.mobile.utils;

import android.app.Activity;
import android.database.Cursor;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bi.mobile.app.BiConfigFeature;
import com.bi.mobile.dao.DBManager;
import com.bi.mobile.dao.manager.VersionDBManager;
import com.bi.mobile.dialog.FileDownloadDialog;
import com.bi.mobile.dream_http.entity.WebService.VersionInfo;
import com.bi.mobile.dream_http.entity.WebService.WebServiceData;
import com.bi.mobile.dream_http.entity.WebService.WebServiceInfo;
import com.bi.mobile.dream_http.entity.WebService.WebSqlInfo;
import com.bi.mobile.dream_http.entity.appVersion.AppVersion;
import com.bi.mobile.dream_http.entity.appVersion.AppVersionData;
import com.bi.mobile.dream_http.entity.appVersion.VersionConfig;
import com.bi.mobile.dream_http.service.HttpPhManager;
import com.bi.mobile.http.api.service.HttpCallback;
import com.bi.mobile.template.ITemp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 功能：版本匹配工具类
 **/

public class VersionInfoUtil {
    /**
     * Template renderer shared by the SQL builders below; each call passes a template containing
     * #(...) placeholders and a map whose keys match those placeholder names.
     */
    private static ITemp iTemp = ITemp.DEFAULT_TEMP;
    /**
     * 有新版本
     */
    public final static int SUCCESS_HAS = 1;
    /**
     * 无新版本
     */
    public final static int SUCCESS_NO = 2;
    /**
     * 分版本检测出错
     */
    public final static int ERROR_CHECKVERSION = 3;
    /**
     * 下载web包出错
     */
    public final static int ERROR_DOWNLOADWEB = 4;
    /**
     * 执行语句出错
     */
    public final static int ERROR_EXECSQL = 5;
    /**
     * 保存版本出错
     */
    public final static int ERROR_SAVEVERSION = 6;
    /**
     * 无新APP
     */
    public final static int APK_NOUPDATE = 7;
    /**
     * 取消APP更新
     */
    public final static int APK_DO_CANCEL = 8;
    /**
     * app下载出错
     */
    public final static int APK_DOWN_FAIL = 9;
    /**
     * app检测出错
     */
    public final static int APK_CHECK_FAIL = 10;
    /**
     * 表名替换字符串
     */
    public final static String TABLE_REPLACE = "#(tableName)";
    /**
     * 已经执行过create语句的表名集合
     */
    public static List<String> createSqlExeced = new ArrayList<String>();

    /**
     * 版本检测回调
     */
    public interface VersionCallback {
        /**
         * Receives one of the result constants above. Some paths never call it: a finished APK
         * download, a cancelled page download, a null version object, or a page reply with null
         * data. So a caller cannot count on exactly one call per check.
         */
        public void onCallback(int resultCode);
    }

    /**
     * 功能：APP更新
     * @param activity 当前activity
     * @param versionCallback 版本回调
     * */
    public static void checkApkVersion(final Activity activity, final VersionCallback versionCallback) {
        // Installed version code as decimal text; checkConfig later parses it back to a long for
        // comparison.
        final String curVersion = (SystemUtil.getVersionCode(activity) + "");

        // A non-blank VERSION_CONFIG switches the whole check to the config endpoint, and the
        // app-version service is then not contacted.
        if(StringUtils.isNotBlank(BiConfigFeature.VERSION_CONFIG)){
            checkConfig(activity,curVersion,versionCallback);
            return;
        }


        // Every outcome below is reported through versionCallback except a null AppVersion inside
        // a valid reply and a successful download.
        HttpPhManager.getAppVersion(curVersion, new HttpCallback<AppVersionData>() {
            @Override
            public void success(AppVersionData appVersionData) {
                // Only state 20000 counts as a valid answer; any other state or a null body
                // reports APK_CHECK_FAIL.
                if (appVersionData != null && appVersionData.getState() == 20000) {
                    AppVersion appVersion = appVersionData.getData();
                    if (appVersion != null) {
                        /**获取要升级的APK文件*/
                        String appVersionId = appVersion.getAppVersionId();
                        String isUpdate = appVersion.getIsUpdate();
                        String isForced = appVersion.getIsForced();
                        String versionName = appVersion.getVersionName();

                        // Only the exact string "1" means an update is offered; null, blank, "0"
                        // or any other value reports APK_NOUPDATE.
                        if (StringUtils.isNotBlank(isUpdate) && isUpdate.equals("1")) {
                            FileDownloadDialog down = new FileDownloadDialog(activity);
                            down.show();
                            // The prompt is built from versionName, e.g. "2.1" gives
                            // 检测到新版本V2.1,是否更新？; isForced and appVersionId are handed to the dialog
                            // as received.
                            down.apkDownload("检测到新版本V" + versionName + ",是否更新？",isForced,appVersionId, new FileDownloadDialog.MainDownloadListener() {

                                // A completed download reports nothing to versionCallback, so on
                                // this path the caller only hears about failure or cancellation.
                                @Override
                                public void downSuccess(String filePath) {
                                }

                                @Override
                                public void downFail(String statusMsg) {
                                    if (versionCallback != null) {
                                        versionCallback.onCallback(APK_DOWN_FAIL);
                                    }
                                }

                                @Override
                                public void downCancel() {
                                    if (versionCallback != null) {
                                        versionCallback.onCallback(APK_DO_CANCEL);
                                    }
                                }
                            });
                        } else {
                            if (versionCallback != null) {
                                versionCallback.onCallback(APK_NOUPDATE);
                            }
                        }
                    }
                } else {
                    if (versionCallback != null) {
                        versionCallback.onCallback(APK_CHECK_FAIL);
                    }
                }
            }

            @Override
            public void fail(HttpCallback.HttpError e) {
                // A transport failure is reported with the same code as a bad reply, so callers
                // cannot tell the two apart.
                if (versionCallback != null) {
                    versionCallback.onCallback(APK_CHECK_FAIL);
                }
            }
        });
    }

    /**
     * Asks the endpoint named by VERSION_CONFIG for the latest build and compares its versionCode
     * with currentVersion as numbers. So "10" counts as newer than "9", where a string comparison
     * would disagree.
     */
    private static void checkConfig(Activity activity, String currentVersion, VersionCallback versionCallback){
        HttpPhManager.checkVersionConfig(BiConfigFeature.VERSION_CONFIG, new HttpCallback<VersionConfig>() {
            @Override
            public void success(VersionConfig versionConfigData) {
                // A missing reply, missing version block or blank download path is treated as a
                // failed check, because there would be nothing to download.
                if(versionConfigData==null||versionConfigData.getVersion()==null||!StringUtils.isNotBlank(versionConfigData.getVersion().getPath())){
                    if (versionCallback != null) {
                        versionCallback.onCallback(APK_CHECK_FAIL);
                    }
                    return;
                }
                //已是最新版本，不提示
                if(Long.parseLong(versionConfigData.getVersion().getVersionCode())<=Long.parseLong(currentVersion)){
                    // Reached when the server code is not above the installed one, e.g. server 12
                    // against installed 12; equal codes count as up to date. A non-numeric
                    // versionCode makes Long.parseLong throw NumberFormatException before this
                    // point.
                    if (versionCallback != null) {
                        versionCallback.onCallback(APK_NOUPDATE);
                    }
                    return;
                }

                String versionName = versionConfigData.getVersion().getVersionName();
                String type = versionConfigData.getVersion().getType();
                String desc = versionConfigData.getVersion().getDesc();
                String path = versionConfigData.getVersion().getPath();
                String state = versionConfigData.getVersion().getState();


                FileDownloadDialog down = new FileDownloadDialog(activity);
                down.show();
                // When desc is blank, the default prompt is built from versionName; otherwise desc
                // is shown as it is. The file is fetched directly from path rather than by a
                // version id.
                down.apkDownloadUrl(path,(!StringUtils.isNotBlank(desc)?("检测到新版本V" + versionName + ",是否更新？"):desc),state, new FileDownloadDialog.MainDownloadListener() {

                    @Override
                    public void downSuccess(String filePath) {
                    }

                    @Override
                    public void downFail(String statusMsg) {
                        if (versionCallback != null) {
                            versionCallback.onCallback(APK_DOWN_FAIL);
                        }
                    }

                    @Override
                    public void downCancel() {
                        if (versionCallback != null) {
                            versionCallback.onCallback(APK_DO_CANCEL);
                        }
                    }
                });
            }

            @Override
            public void fail(HttpCallback.HttpError e) {
                if (versionCallback != null) {
                    versionCallback.onCallback(APK_CHECK_FAIL);
                }
            }
        });


    }
    /**
     * 功能：更新页面
     * @param activity 当前activity
     * @param versionCallback 版本回调
     * */
    public static void checkPagerVersion(final Activity activity, final VersionCallback versionCallback) {
        //获取本地已有版本信息集合
        List<VersionInfo> pageVersionLists = VersionDBManager.getInstance().getVersionInfoList();
        // With no stored versions an empty array is sent; otherwise each stored page contributes
        // one entry.
        JSONArray reqArr = new JSONArray();
        if (pageVersionLists != null && pageVersionLists.size() > 0) {
            reqArr = getResVersionArray(pageVersionLists);
        }

        /**服务器获取更新*/
        HttpPhManager.getPagerVersion(reqArr,new HttpCallback<WebServiceData>() {
            @Override
            public void success(WebServiceData webServiceData) {
                // A reply counts only with state 20000 and isSuccess() true, and failing either
                // one reports ERROR_CHECKVERSION. A null data block ends the check without any
                // callback.
                if (webServiceData != null && webServiceData.getState() == 20000) {
                    if (!webServiceData.isSuccess()) {
                        versionCallback(ERROR_CHECKVERSION, versionCallback);
                    } else {
                        WebServiceInfo webServiceInfo = webServiceData.getData();
                        if (webServiceInfo != null) {
                            // The full resource, SQL, column and table lists become the new saved
                            // local state. The two update lists decide what is downloaded and
                            // executed now.
                            final List webResInfos = webServiceInfo.getMobileResInfoList();
                            final List<VersionInfo> updateVersionInfos = webServiceInfo.getMobileUpdateResInfoList();
                            final List<WebSqlInfo> webSqlInfos = webServiceInfo.getMobileSqlList();
                            final List<WebSqlInfo> updateSqlInfos = webServiceInfo.getMobileUpdateSqlList();
                            final List webPageColumnInfos = webServiceInfo.getMobileColumnList();
                            final List webPageTableInfos = webServiceInfo.getMobileTableList();
                            // Resources are downloaded only when the server lists changed pages.
                            // The SQL and save steps then run inside downSuccess so that they
                            // follow the download, and success reports SUCCESS_HAS instead of
                            // SUCCESS_NO.
                            if (updateVersionInfos != null && updateVersionInfos.size() > 0) {
                                /**获取要更新的版本*/
                                JSONArray reqArr = getUpdateResArray(updateVersionInfos);
                                FileDownloadDialog down = new FileDownloadDialog(activity);
                                down.show();
                                // The listener runs later, so the server lists are held in the
                                // final locals above for use inside it.
                                down.fileDownLoad(reqArr, new FileDownloadDialog.MainDownloadListener() {

                                    @Override
                                    public void downSuccess(String filePath) {
                                        //执行数据库脚本
                                        boolean execSqlFlag = true;
                                        // A script failure is only remembered here, and the
                                        // version records are still saved afterwards. A save
                                        // failure outranks it, so ERROR_SAVEVERSION is reported
                                        // over ERROR_EXECSQL when both steps fail.
                                        if (updateSqlInfos != null && updateSqlInfos.size() > 0 && !execSql(updateSqlInfos)) {
                                            execSqlFlag = false;

                                        }
                                        /**
                                         * 保存版本信息及数据库脚本等
                                         */
                                        if (!VersionDBManager.getInstance().saveVersionByTransaction(webResInfos, webSqlInfos, webPageColumnInfos, webPageTableInfos)) {
                                            versionCallback(ERROR_SAVEVERSION, versionCallback);
                                        } else {
                                            if (!execSqlFlag) {
                                                versionCallback(ERROR_EXECSQL, versionCallback);
                                            } else {
                                                versionCallback(SUCCESS_HAS, versionCallback);
                                            }
                                        }
                                    }

                                    @Override
                                    public void downFail(String statusMsg) {
                                        versionCallback(ERROR_DOWNLOADWEB, versionCallback);

                                    }

                                    // Cancelling the page download reports nothing and saves
                                    // nothing, so the stored versions stay as they were.
                                    @Override
                                    public void downCancel() {
                                    }
                                });
                            } else {
                                /**
                                 * 执行其中数据库语句（更新）
                                 */
                                boolean execSqlFlag = true;
                                // Same order as the download path: run the scripts, then save,
                                // with a save failure outranking a script failure.
                                if (updateSqlInfos != null && updateSqlInfos.size() > 0 && !execSql(updateSqlInfos)) {
                                    execSqlFlag = false;

                                }
                                /**
                                 * 保存版本信息及数据库脚本等
                                 */
                                if (!VersionDBManager.getInstance().saveVersionByTransaction(webResInfos, webSqlInfos, webPageColumnInfos, webPageTableInfos)) {
                                    versionCallback(ERROR_SAVEVERSION, versionCallback);
                                } else {
                                    if (!execSqlFlag) {
                                        versionCallback(ERROR_EXECSQL, versionCallback);
                                    } else {
                                        versionCallback(SUCCESS_NO, versionCallback);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    versionCallback(ERROR_CHECKVERSION, versionCallback);
                }
            }

            @Override
            public void fail(HttpCallback.HttpError e) {
                // The callback is told first, then the server's error message is shown as a short
                // toast on the given activity.
                versionCallback(ERROR_CHECKVERSION, versionCallback);
                Toast.makeText(activity, e.getErrorMsg(), Toast.LENGTH_SHORT).show();
            }
        });
    }

	/*
     * 回调函数
	 */
    public static void versionCallback(int resultCode, VersionCallback versionCallback) {
        // Lets each page-flow branch report a code without repeating the null check; with a null
        // callback, reporting does nothing.
        if (versionCallback != null) {
            versionCallback.onCallback(resultCode);
        }
    }

    /**
     * 执行数据库脚本
     *
     * @param webSqlInfos，脚本语句集合
     */
    private static boolean execSql(List<WebSqlInfo> webSqlInfos) {
        // Returns true only if every statement ran. The first exception is printed, skips the
        // remaining statements and leaves the result false. A null or empty list counts as
        // success. createSqlExeced is cleared on both outcomes, so the next run starts with no
        // rebuilt tables recorded.
        boolean sqlFlag = false;
        if (webSqlInfos != null && webSqlInfos.size() > 0) {
            try {
                for (int i = 0; i < webSqlInfos.size(); i++) {
                    WebSqlInfo webSql = webSqlInfos.get(i);
                    String webSqlStr = webSql.getSqlContent();
                    String typeValue = webSql.getTypeValue();
                    String tableName = webSql.getTableName();
                    // typeValue "0" marks a create statement. It is skipped only for tables
                    // already rebuilt in this run, since execCreateTable records a name only when
                    // the table existed beforehand.
                    if ("0".equals(typeValue)) {
                        //创建表、多语句列表指定表
                        if (!createSqlExeced.contains(tableName)) {
                            execCreateTable(tableName, webSqlStr);
                        }
                    } else {
                        //其余、多语句列表不指定表
                        String sql = webSqlStr.replace(TABLE_REPLACE, tableName);
                        // For other types, every #(tableName) in the SQL is replaced with the
                        // row's table name, e.g. "delete from #(tableName)" with table t_user runs
                        // "delete from t_user".
                        DBManager.getInstance().getWritableDatabase().execSQL(sql);
                    }
                }
                sqlFlag = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            //兼容无执行语句情况
            sqlFlag = true;
        }
        // 清除之前记录的已经执行过的create脚本表名
        createSqlExeced.clear();
        return sqlFlag;
    }


    /**
     * 创建表语句，解决表已存在情况
     */
    public static void execCreateTable(String tableName, String webSqlStr) {
        // An existing table is rebuilt in four steps. The new create script builds a temporary
        // table, then every column of the old table is copied across by name. Next the old table
        // is dropped, and finally the temporary table is renamed to the original name.
        if (isTableExist(tableName)) {
            //表存在时才加入集合
            createSqlExeced.add(tableName);
            //如果表存在，需要整合新字段，并复制原有数据
            final String tempTableName = tableName.concat(new Random().nextInt(10000) + "");

            //创建临时表
            Map<String, Object> modelTable = new HashMap<String, Object>();
            // The temporary name is the table name followed by a random number from 0 to 9999,
            // e.g. t_user4821; the create script is rendered with that name under its tableName
            // placeholder.
            modelTable.put("tableName", tempTableName);
            String createTableSqlTemp = iTemp.renderByString(webSqlStr, modelTable);
            DBManager.getInstance().getWritableDatabase().execSQL(createTableSqlTemp);

            //原表存在，查询所有字段
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("key", tableName);
            String queryTableSql = iTemp.renderByString("PRAGMA table_info('#(key)')", paramMap);
            Cursor cursor = DBManager.getInstance().getWritableDatabase().rawQuery(queryTableSql, null);
            String queryFields = getFieldListByTable(cursor);
            //临时表插入所有字段
            String insertSqlTemplate = "insert into "+tempTableName+"(#(key)) select #(key) from "+tableName;
            Map<String, Object> insertParamMap = new HashMap<String, Object>();
            insertParamMap.put("key", queryFields);
            String insertSql = iTemp.renderByString(insertSqlTemplate, insertParamMap);
            DBManager.getInstance().getWritableDatabase().execSQL(insertSql);
            //删除原表
            String dropTable = "drop table "+tableName;
            // The drop comes only after the copy has succeeded. An exception in any earlier step
            // leaves the original table in place, although the temporary table may remain.
            DBManager.getInstance().getWritableDatabase().execSQL(dropTable);
            //把临时表更名为原表
            String tableRealName = "alter table " + tempTableName + " rename to " + tableName;
            DBManager.getInstance().getWritableDatabase().execSQL(tableRealName);
        } else {
            //不存在，直接执行创建表语句
            String sql = webSqlStr.replace(TABLE_REPLACE, tableName);
            // An absent table is created directly from the script, with #(tableName) substituted,
            // and is not recorded in createSqlExeced.
            DBManager.getInstance().getWritableDatabase().execSQL(sql);
        }
    }

    /**
     * 判断表是否存在
     */
    private static boolean isTableExist(String tableName) {
        // Counts sqlite_master rows of type table with this name. A cursor with no row leaves the
        // count at 0, so the table is reported absent; the cursor is closed in finally even if
        // reading throws.
        boolean flag = false;
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("key", tableName);
        String queryTableSql = iTemp.renderByString("SELECT count(*) as num FROM sqlite_master where type='table' and name='#(key)'", paramMap);
        Cursor cursor = DBManager.getInstance().getWritableDatabase().rawQuery(queryTableSql, null);
        try {
            int num = 0;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    num = cursor.getInt(cursor.getColumnIndex("num"));
                }
            }
            if (num > 0) {
                flag = true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return flag;
    }

    /**
     * 根据表字段查询结果获取字段列表，以逗号分隔
     */
    private static String getFieldListByTable(Cursor cursor) {
        // Joins the non-blank name values with commas, e.g. id, name, age become "id,name,age",
        // and returns null when there are none. A read error is printed and the fields read so far
        // are kept. The cursor is always closed here, so callers must not reuse it.
        String tableFields = null;
        List<String> fields = new ArrayList<String>();
        try {
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        String field = cursor.getString(cursor.getColumnIndex("name"));
                        if (StringUtils.isNotBlank(field)) {
                            fields.add(field);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (fields.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < fields.size(); i++) {
                sb.append(fields.get(i));
                sb.append(",");
            }
            // Removes the trailing comma left by the loop.
            tableFields = sb.substring(0, sb.length() - 1);
        }
        return tableFields;
    }

    /**
     * 获取当前版本数组
     */
    private static JSONArray getResVersionArray(List<VersionInfo> versionInfoList) {
        // One object per stored page, in list order, carrying its id, page version and db version.
        JSONArray reqArr = new JSONArray();
        for (int i = 0; i < versionInfoList.size(); i++) {
            JSONObject resJson = new JSONObject();
            resJson.put("dsfaMobilePageId", versionInfoList.get(i).getDsfaMobilePageId());
            resJson.put("pageVersion", versionInfoList.get(i).getPageVersion());
            resJson.put("dbVersion", versionInfoList.get(i).getDbVersion());
            reqArr.add(resJson);
        }
        return reqArr;
    }

    /**
     * 获取要更新的版本数组
     */
    private static JSONArray getUpdateResArray(List<VersionInfo> updateVersionInfos) {
        // Only the page id is sent for each entry; this array is what fileDownLoad receives to
        // fetch the changed pages.
        JSONArray reqArr = new JSONArray();
        for (int i = 0; i < updateVersionInfos.size(); i++) {
            JSONObject resJson = new JSONObject();
            resJson.put("dsfaMobilePageId", updateVersionInfos.get(i).getDsfaMobilePageId());
            reqArr.add(resJson);
        }
        return reqArr;
    }
}
