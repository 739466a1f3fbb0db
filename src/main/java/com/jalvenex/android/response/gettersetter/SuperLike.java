package com.jalvenex.android.response.gettersetter;

import java.util.ArrayList;

/**
 * A plan list (the "membership" and "superlike" preferences) as "data". is_selected is not in the
 * JSON: the plan dialogs mark the plan the user picked.
 */
public class SuperLike {
    private ArrayList<DataSuperLike> data;

    public ArrayList<DataSuperLike> getData() {
        return data;
    }

    public static class DataSuperLike {
        private String id;
        private String amount;
        private String product_plan_id;
        private String number_of_superlike;
        private boolean is_selected;

        public String getId() {
            return id;
        }

        public String getAmount() {
            return amount;
        }

        public String getProduct_plan_id() {
            return product_plan_id;
        }

        public String getNumber_of_superlike() {
            return number_of_superlike;
        }

        public boolean isIs_selected() {
            return is_selected;
        }

        public void setIs_selected(boolean is_selected) {
            this.is_selected = is_selected;
        }
    }
}
