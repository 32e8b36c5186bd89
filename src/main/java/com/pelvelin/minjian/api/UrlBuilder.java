/*
 * Builds image and cover URLs for products, users, videos, courses and events by formatting ids
 * into paths after the api's base URL.
 */
package com.pelvelin.minjian.api;

public class UrlBuilder {

    /**
     * Uses image 0, so productImageUrl(api, 5) gives base/products/5/images/0.
     */
    public static String productImageUrl(ApiService api, int pid) {
        return productImageUrlAt(api,pid,0);
    }

    public static String productImageUrlAt(ApiService api, int pid, int imageId)
    {
        return String.format("%s/products/%d/images/%d",api.getBaseUrl(),pid, imageId);
    }

    public static String videoCoverUrl(ApiService api, int vid) {
        // For example base/videos/7/cover?Id=7.
        return String.format("%s/videos/%d/cover?Id=%d",api.getBaseUrl(),vid,vid);
    }

    public static String productHeadImageUrl(ApiService api, int pid) {
        return String.format("%s/products/%d/headImage",api.getBaseUrl(),pid);
    }

    /**
     * Uses image 0, so userHeadImageUrl(api, 3) gives base/users/3/headImage?imageId=0.
     */
    public static String userHeadImageUrl(ApiService api, int uid) {
        return userHeadImageUrlAt(api,uid, 0);
    }

    public static String userHeadImageUrlAt(ApiService api, int uid, int imageId) {
        return String.format("%s/users/%d/headImage?imageId=%d",api.getBaseUrl(),uid,imageId);
    }

    public static String userBackgroundUrl(ApiService api, int uid) {
        return String.format("%s/users/%d/background",api.getBaseUrl(),uid);
    }

    public static String eventImageUrl(ApiService api, int imageId) {

        // Unlike the other builders, no slash is put after the base URL: with base B and image 9
        // the result is Bevent/image?ImageId=9.
        return String.format("%sevent/image?ImageId=%d",api.getBaseUrl(),imageId);

    }

    public static String masterCoverUrl(ApiService api, int uid) {
        return String.format("%s/users/%d/mastercover",api.getBaseUrl(),uid);
    }

    public static String courseCoverUrl(ApiService api, int id) {
        return String.format("%s/courseList/%d/cover",api.getBaseUrl(),id);
    }

    /**
     * The course id goes in the path and imageId selects one image of it: course 4, image 2 gives
     * base/courseList/4/images/2.
     */
    public static String courseImageUrl(ApiService api, int id, int imageId) {
        return String.format("%s/courseList/%d/images/%d",api.getBaseUrl(),id, imageId);
    }
}
