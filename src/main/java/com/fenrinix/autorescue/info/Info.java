package com.fenrinix.autorescue.info;

/**
 * One row of App/news/type_list or App/news/case_list ({id, title}), filled by Gson.
 */
public class Info {
    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
