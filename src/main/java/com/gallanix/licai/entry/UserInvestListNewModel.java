package com.gallanix.licai.entry;

import java.util.List;

/**
 * Response wrapper whose data groups entries under a time label.
 */
public class UserInvestListNewModel {

    private int code;
    private String msg;
    private UserAssetsListNewModel data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public UserAssetsListNewModel getData() {
        return data;
    }

    public void setData(UserAssetsListNewModel data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "UserInvestListModel{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Non-static inner class; creating one needs an enclosing UserInvestListNewModel.
     */
    public class UserAssetsListNewModel {


        private List<UserAssetsFinancing> datas;

        public List<UserAssetsFinancing> getDatas() {
            return datas;
        }

        public void setDatas(List<UserAssetsFinancing> datas) {
            this.datas = datas;
        }

        @Override
        public String toString() {
            return "UserAssetsListNewModel{" +
                    "datas=" + datas +
                    '}';
        }

        /**
         * One group: a time label and the entries listed under it.
         */
        public class UserAssetsFinancing {

            private String time;
            /**
             * The element type is the nested UserAssetsListModel declared below, not the class of
             * the same name in UserInvestListModel, so elements carry no fields.
             */
            private List<UserAssetsListNewModel.UserAssetsListModel> financing;

            public String getTime() {
                return time;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public List<UserAssetsListNewModel.UserAssetsListModel> getFinancing() {
                return financing;
            }

            public void setFinancing(List<UserAssetsListNewModel.UserAssetsListModel> financing) {
                this.financing = financing;
            }

            @Override
            public String toString() {
                return "UserAssetsFinancing{" +
                        "time='" + time + '\'' +
                        ", financing=" + financing +
                        '}';
            }
        }

        /**
         * Declares no members.
         */
        public class UserAssetsListModel {
        }
    }
}
