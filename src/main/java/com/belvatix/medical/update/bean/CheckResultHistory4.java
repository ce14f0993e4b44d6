/*
 * Holds a paged record-history response: status and message, then a DataBean with page, page_count
 * and a records list, and for each record a list of detail entries. CheckResultHistory4Adapter
 * binds each RecordsBean to a row, reading its add time, its first four RecordDetailsBean entries
 * and whether extend is set. Both nested record types implement Parcelable, so a record and its
 * details can travel in an Intent or Bundle and be rebuilt on the other side. In each type, the
 * write method and the Parcel constructor must list fields in the same order.
 */
package com.belvatix.medical.update.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the nested beans carry logic; this outer type is a plain holder. Its status defaults to 0,
 * while data and message default to null.
 */
public class CheckResultHistory4 {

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
     * page and page_count are primitive ints and read 0 when never set, so an absent pair looks
     * like page 0 of 0 rather than null. records stays null until set.
     */
    public static class DataBean {

        private int page;
        private int page_count;
        private List<RecordsBean> records;

        /**
         * Returns the stored list itself, so adding or removing through it changes this bean.
         */
        public List<RecordsBean> getRecords() {
            return records;
        }

        public void setRecords(List<RecordsBean> records) {
            this.records = records;
        }

        public int getPage_count() {
            return page_count;
        }

        public void setPage_count(int page_count) {
            this.page_count = page_count;
        }

        public int getPage() {
            return page;
        }

        public void setPage(int page) {
            this.page = page;
        }

        /**
         * Implements Parcelable by hand. writeToParcel and the Parcel constructor walk the same
         * seventeen string fields in the same order, then the detail list. extend is skipped on
         * both sides, so a rebuilt copy has extend null, and the adapter shows the 否 note for it
         * even when the original had a value.
         */
        public static class RecordsBean implements Parcelable {

            private String record_id;
            private String user_id;
            private String family_id;
            private String record_addtime;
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
            /**
             * Typed as Object, so it can hold any structure placed in it. The adapter only tests
             * it against null.
             */
            private Object extend;
            /**
             * May be null or hold fewer than four entries. Whenever the list is non-empty, the
             * adapter reads entries 0 to 3 by position.
             */
            private List<RecordDetailsBean> record_details;

            /**
             * Declared explicitly because the Parcel constructor below stops Java from generating
             * a default one. Without it, code that creates an empty record and fills it through
             * setters would not compile.
             */
            public RecordsBean() {
            }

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
             * Holds a decimal count that the adapter parses as a long and multiplies by 1000
             * before formatting.
             */
            public String getRecord_addtime() {
                return record_addtime;
            }

            public void setRecord_addtime(String record_addtime) {
                this.record_addtime = record_addtime;
            }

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

            /**
             * Returns the raw object. Any non-null value, even an empty collection, makes the
             * adapter show the 是 note.
             */
            public Object getExtend() {
                return extend;
            }

            public void setExtend(Object extend) {
                this.extend = extend;
            }

            /**
             * Returns the stored list itself, so changes made through it alter this record and
             * whatever it later writes to a Parcel.
             */
            public List<RecordDetailsBean> getRecord_details() {
                return record_details;
            }

            public void setRecord_details(List<RecordDetailsBean> record_details) {
                this.record_details = record_details;
            }

            /**
             * Returning 0 declares that writeToParcel writes no special objects such as file
             * descriptors.
             */
            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * The order here is the wire format. Each writeString must line up with a readString
             * at the same position in the Parcel constructor, or values land in the wrong fields.
             * writeList writes each RecordDetailsBean with its class name, which is why the reader
             * passes that class's loader.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.record_id);
                dest.writeString(this.user_id);
                dest.writeString(this.family_id);
                dest.writeString(this.record_addtime);
                dest.writeString(this.record_status);
                dest.writeString(this.record_scord);
                dest.writeString(this.group_value);
                dest.writeString(this.group_value_all);
                dest.writeString(this.category_value);
                dest.writeString(this.false_count);
                dest.writeString(this.null_count);
                dest.writeString(this.true_count);
                dest.writeString(this.result_id);
                dest.writeString(this.open_app_id);
                dest.writeString(this.type);
                dest.writeString(this.paper_id);
                dest.writeString(this.is_delete);
                // Written last to match the constructor, which reads the list after the seventeen
                // strings.
                dest.writeList(this.record_details);
            }

            /**
             * Rebuilds a record in the order writeToParcel used. record_details is set to a fresh
             * ArrayList before readList fills it, so it is never null after this constructor.
             */
            protected RecordsBean(Parcel in) {
                this.record_id = in.readString();
                this.user_id = in.readString();
                this.family_id = in.readString();
                this.record_addtime = in.readString();
                this.record_status = in.readString();
                this.record_scord = in.readString();
                this.group_value = in.readString();
                this.group_value_all = in.readString();
                this.category_value = in.readString();
                this.false_count = in.readString();
                this.null_count = in.readString();
                this.true_count = in.readString();
                this.result_id = in.readString();
                this.open_app_id = in.readString();
                this.type = in.readString();
                this.paper_id = in.readString();
                this.is_delete = in.readString();
                this.record_details = new ArrayList<RecordDetailsBean>();
                // The class loader of RecordDetailsBean lets readList locate that class's CREATOR
                // for each element.
                in.readList(this.record_details, RecordDetailsBean.class.getClassLoader());
            }

            /**
             * Parcelable requires a public static field with exactly this name. createFromParcel
             * delegates to the protected constructor, and newArray only allocates an array of the
             * given size: 3 gives three null slots.
             */
            public static final Parcelable.Creator<RecordsBean> CREATOR = new Parcelable.Creator<RecordsBean>() {
                @Override
                public RecordsBean createFromParcel(Parcel source) {
                    return new RecordsBean(source);
                }

                @Override
                public RecordsBean[] newArray(int size) {
                    return new RecordsBean[size];
                }
            };

            /**
             * One measured item of a record. Its value getter rewrites full-width parentheses, but
             * writeToParcel stores the raw field, so a parcelled copy still holds the unconverted
             * text until it is read through the getter again.
             */
            public static class RecordDetailsBean implements Parcelable {

                private String record_detail_id;
                private String family_id;
                private String detail_id;
                private String record_id;
                private String category_id;
                private String record_detail_value;
                /**
                 * The adapter compares this against the string "0". That exact text gives the
                 * green colour; anything else, including null, gives the yellow one.
                 */
                private String record_detail_status;
                private String record_detail_created;
                private String is_delete;
                private String detail_value_desc;
                private String detail_index;
                private String category_desc;
                private String standard_value;
                private String unit;
                private String cname;

                public String getRecord_detail_id() {
                    return record_detail_id;
                }

                public void setRecord_detail_id(String record_detail_id) {
                    this.record_detail_id = record_detail_id;
                }

                public String getFamily_id() {
                    return family_id;
                }

                public void setFamily_id(String family_id) {
                    this.family_id = family_id;
                }

                public String getDetail_id() {
                    return detail_id;
                }

                public void setDetail_id(String detail_id) {
                    this.detail_id = detail_id;
                }

                public String getRecord_id() {
                    return record_id;
                }

                public void setRecord_id(String record_id) {
                    this.record_id = record_id;
                }

                public String getCategory_id() {
                    return category_id;
                }

                public void setCategory_id(String category_id) {
                    this.category_id = category_id;
                }

                public String getRecord_detail_value() {
                    // Rewrites each full-width parenthesis to its ASCII form on every read, so
                    // "5.6（±0.2）" becomes "5.6(±0.2)". Neither character is special in a regular
                    // expression, so replaceAll matches them literally. A null field makes this
                    // call throw NullPointerException, and the adapter calls it for each of the
                    // first four entries.
                    return record_detail_value.replaceAll("（", "(").replaceAll("）", ")");
                }

                public void setRecord_detail_value(String record_detail_value) {
                    this.record_detail_value = record_detail_value;
                }

                public String getRecord_detail_status() {
                    return record_detail_status;
                }

                public void setRecord_detail_status(String record_detail_status) {
                    this.record_detail_status = record_detail_status;
                }

                public String getRecord_detail_created() {
                    return record_detail_created;
                }

                public void setRecord_detail_created(String record_detail_created) {
                    this.record_detail_created = record_detail_created;
                }

                public String getIs_delete() {
                    return is_delete;
                }

                public void setIs_delete(String is_delete) {
                    this.is_delete = is_delete;
                }

                public String getDetail_value_desc() {
                    return detail_value_desc;
                }

                public void setDetail_value_desc(String detail_value_desc) {
                    this.detail_value_desc = detail_value_desc;
                }

                public String getCategory_desc() {
                    return category_desc;
                }

                public void setCategory_desc(String category_desc) {
                    this.category_desc = category_desc;
                }


                /**
                 * Kept explicit because declaring the Parcel constructor removes Java's implicit
                 * no-argument constructor.
                 */
                public RecordDetailsBean() {
                }

                public String getStandard_value() {
                    return standard_value;
                }

                public void setStandard_value(String standard_value) {
                    this.standard_value = standard_value;
                }

                public String getUnit() {
                    return unit;
                }

                public void setUnit(String unit) {
                    this.unit = unit;
                }

                public String getCname() {
                    return cname;
                }

                public void setCname(String cname) {
                    this.cname = cname;
                }

                public String getDetail_index() {
                    return detail_index;
                }

                public void setDetail_index(String detail_index) {
                    this.detail_index = detail_index;
                }

                /**
                 * No file descriptors or other special objects appear in the parcelled form.
                 */
                @Override
                public int describeContents() {
                    return 0;
                }

                /**
                 * Writes fifteen strings in declaration order. detail_index sits between
                 * detail_value_desc and category_desc on both sides, which is not where its getter
                 * appears in the class.
                 */
                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(this.record_detail_id);
                    dest.writeString(this.family_id);
                    dest.writeString(this.detail_id);
                    dest.writeString(this.record_id);
                    dest.writeString(this.category_id);
                    dest.writeString(this.record_detail_value);
                    dest.writeString(this.record_detail_status);
                    dest.writeString(this.record_detail_created);
                    dest.writeString(this.is_delete);
                    dest.writeString(this.detail_value_desc);
                    dest.writeString(this.detail_index);
                    dest.writeString(this.category_desc);
                    dest.writeString(this.standard_value);
                    dest.writeString(this.unit);
                    dest.writeString(this.cname);
                }

                /**
                 * Must read the same fifteen strings in the order writeToParcel wrote them. No
                 * null checks are done, so a field written as null comes back as null.
                 */
                protected RecordDetailsBean(Parcel in) {
                    this.record_detail_id = in.readString();
                    this.family_id = in.readString();
                    this.detail_id = in.readString();
                    this.record_id = in.readString();
                    this.category_id = in.readString();
                    this.record_detail_value = in.readString();
                    this.record_detail_status = in.readString();
                    this.record_detail_created = in.readString();
                    this.is_delete = in.readString();
                    this.detail_value_desc = in.readString();
                    this.detail_index = in.readString();
                    this.category_desc = in.readString();
                    this.standard_value = in.readString();
                    this.unit = in.readString();
                    this.cname = in.readString();
                }

                /**
                 * Reached through the class loader that RecordsBean passes to readList, which
                 * calls createFromParcel once per detail entry.
                 */
                public static final Parcelable.Creator<RecordDetailsBean> CREATOR = new Parcelable.Creator<RecordDetailsBean>() {
                    @Override
                    public RecordDetailsBean createFromParcel(Parcel source) {
                        return new RecordDetailsBean(source);
                    }

                    @Override
                    public RecordDetailsBean[] newArray(int size) {
                        return new RecordDetailsBean[size];
                    }
                };
            }
        }
    }
}
