package com.jalvenex.android.request;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Describes one request: the PHP file under services/ it goes to, the tag the caller's
 * ResponseDelegate switches on, the service type (1 urlencoded form, 2 multipart form) and the
 * view and row holder an adapter wants back with the reply.
 */
public class BaseRequestData {
    private String webservice;
    private int tag;
    private int serviceType;
    private View baseView;
    private RecyclerView.ViewHolder viewHolder;

    public String getWebservice() {
        return webservice;
    }

    public void setWebservice(String webservice) {
        this.webservice = webservice;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public View getBaseView() {
        return baseView;
    }

    public void setBaseView(View baseView) {
        this.baseView = baseView;
    }

    public RecyclerView.ViewHolder getViewHolder() {
        return viewHolder;
    }

    public void setViewHolder(RecyclerView.ViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }
}
