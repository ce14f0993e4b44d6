/*
 * Holds a parsed check-result history response: a status code, a message, and a data object whose
 * resultlist supplies one ResultlistBean per history row. CheckResultHistory14Adapter reads three
 * fields of each row, record_addtime, record_status and falsename, and parses the first two
 * itself. Every type here is a plain mutable bean with an implicit no-argument constructor and
 * matching getter and setter pairs, so it can be filled by reflection or through its setters
 * alike.
 */
package com.belvatix.medical.update.bean;

import java.util.List;

/**
 * Nothing here validates or supplies defaults. When no data object is set, getData returns null,
 * and callers must check it before reaching resultlist.
 */
public class CheckResultHistory14 {

    /**
     * This is a primitive int, so it reads 0 when never set, while data and message read null.
     */
    private int status;
    private DataBean data;
    private String message;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Wraps only the row list and carries no paging values, unlike the DataBean of
     * CheckResultHistory4.
     */
    public static class DataBean {
        private List<ResultlistBean> resultlist;

        /**
         * Returns the stored list itself, not a copy, so changes made through it are seen by every
         * holder of this bean. It is null until set.
         */
        public List<ResultlistBean> getResultlist() {
            return resultlist;
        }

        public void setResultlist(List<ResultlistBean> resultlist) {
            this.resultlist = resultlist;
        }

        /**
         * Every field is a String, including ones that hold numbers or flags, so conversion
         * happens where a value is used. For example, the adapter turns record_addtime into a long
         * and record_status into an int.
         */
        public static class ResultlistBean {

            private String record_id;
            private String user_id;
            private String family_id;
            /**
             * The adapter reads this through Long.parseLong, so it must hold a plain decimal
             * integer. A null or blank value, or text such as "12.5", throws NumberFormatException
             * while the row is bound.
             */
            private String record_addtime;
            /**
             * The adapter reads this through Integer.parseInt. A value of exactly 0 selects the
             * all-normal row and every other integer the falsename row: "0" and "+0" give normal,
             * while "2" gives the falsename row.
             */
            private String record_status;
            private String record_scord;
            private String group_value;
            private String group_value_all;
            private String category_value;
            private String false_count;
            private String null_count;
            private String true_count;
            private String result_id;
            private String open_app_id;
            private String type;
            private String paper_id;
            private String is_delete;
            private String project_id;
            private String project_name;
            private String project_desc;
            private String project_icon;
            private String project_order;
            private String project_show;
            /**
             * Shown as the row title whenever record_status is not 0. A null value reaches
             * TextView.setText, which then displays empty text.
             */
            private String falsename;
            private String noname;
            private String falseval;
            private String nocount;

            public String getRecord_id() {
                return record_id;
            }

            public void setRecord_id(String record_id) {
                this.record_id = record_id;
            }

            public String getUser_id() {
                return user_id;
            }

            public void setUser_id(String user_id) {
                this.user_id = user_id;
            }

            public String getFamily_id() {
                return family_id;
            }

            public void setFamily_id(String family_id) {
                this.family_id = family_id;
            }

            /**
             * Returns the raw string without trimming, so surrounding spaces make the adapter's
             * Long.parseLong fail.
             */
            public String getRecord_addtime() {
                return record_addtime;
            }

            public void setRecord_addtime(String record_addtime) {
                this.record_addtime = record_addtime;
            }

            /**
             * Returns the raw string, so the adapter's Integer.parseInt sees exactly this value. A
             * value such as " 0" with a leading space throws instead of counting as normal.
             */
            public String getRecord_status() {
                return record_status;
            }

            public void setRecord_status(String record_status) {
                this.record_status = record_status;
            }

            public String getRecord_scord() {
                return record_scord;
            }

            public void setRecord_scord(String record_scord) {
                this.record_scord = record_scord;
            }

            public String getGroup_value() {
                return group_value;
            }

            public void setGroup_value(String group_value) {
                this.group_value = group_value;
            }

            public String getGroup_value_all() {
                return group_value_all;
            }

            public void setGroup_value_all(String group_value_all) {
                this.group_value_all = group_value_all;
            }

            public String getCategory_value() {
                return category_value;
            }

            public void setCategory_value(String category_value) {
                this.category_value = category_value;
            }

            public String getFalse_count() {
                return false_count;
            }

            public void setFalse_count(String false_count) {
                this.false_count = false_count;
            }

            public String getNull_count() {
                return null_count;
            }

            public void setNull_count(String null_count) {
                this.null_count = null_count;
            }

            public String getTrue_count() {
                return true_count;
            }

            public void setTrue_count(String true_count) {
                this.true_count = true_count;
            }

            public String getResult_id() {
                return result_id;
            }

            public void setResult_id(String result_id) {
                this.result_id = result_id;
            }

            public String getOpen_app_id() {
                return open_app_id;
            }

            public void setOpen_app_id(String open_app_id) {
                this.open_app_id = open_app_id;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getPaper_id() {
                return paper_id;
            }

            public void setPaper_id(String paper_id) {
                this.paper_id = paper_id;
            }

            public String getIs_delete() {
                return is_delete;
            }

            public void setIs_delete(String is_delete) {
                this.is_delete = is_delete;
            }

            public String getProject_id() {
                return project_id;
            }

            public void setProject_id(String project_id) {
                this.project_id = project_id;
            }

            public String getProject_name() {
                return project_name;
            }

            public void setProject_name(String project_name) {
                this.project_name = project_name;
            }

            public String getProject_desc() {
                return project_desc;
            }

            public void setProject_desc(String project_desc) {
                this.project_desc = project_desc;
            }

            public String getProject_icon() {
                return project_icon;
            }

            public void setProject_icon(String project_icon) {
                this.project_icon = project_icon;
            }

            public String getProject_order() {
                return project_order;
            }

            public void setProject_order(String project_order) {
                this.project_order = project_order;
            }

            public String getProject_show() {
                return project_show;
            }

            public void setProject_show(String project_show) {
                this.project_show = project_show;
            }

            /**
             * No fallback is applied here, so the title shown for an abnormal row is exactly this
             * string.
             */
            public String getFalsename() {
                return falsename;
            }

            public void setFalsename(String falsename) {
                this.falsename = falsename;
            }

            public String getNoname() {
                return noname;
            }

            public void setNoname(String noname) {
                this.noname = noname;
            }

            public String getFalseval() {
                return falseval;
            }

            public void setFalseval(String falseval) {
                this.falseval = falseval;
            }

            public String getNocount() {
                return nocount;
            }

            public void setNocount(String nocount) {
                this.nocount = nocount;
            }
        }
    }
}
