/*
 * Event post holder in which RefEvent nests another EventData, so a referenced event arrives as a
 * nested object beside its RefEventId. It has no ignore-unknown annotation, so extra keys follow
 * the mapper's setting.
 */
package com.pelvelin.minjian.message;

import java.util.List;

public class EventData {

    public int Id;
    public int UserId;
    public String NickName;
    public String Content;
    public boolean IsPublic;
    public int RefEventId;
    public EventData RefEvent;
    public int CommentCount;
    public int RefCount;
    /**
     * Plain integers, not ImageInfo objects.
     */
    public List<Integer> Images;
    public boolean IsPlus;
    public int PlusCount;
    public String CreateTime;

}
