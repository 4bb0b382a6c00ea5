/*
 * Row kinds in the blog list, returned by BlogAdapter.getItemViewType.
 */
package com.zalrano.hydrocoach.blog.adapter;

public interface BlogAdapter$ViewTypes {
    int BLOG_POST = 0;
    int LIKE_FACEBOOK_FANPAGE = 1;
    int PLUS_ONE_HYDRO_COACH = 2;
    int LOAD_MORE = 3;
    int PARTNER_APP = 4;
}
