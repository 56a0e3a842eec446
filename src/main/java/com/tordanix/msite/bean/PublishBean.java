package com.tordanix.msite.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * What another screen hands to the comment screen: bindData are extra form fields sent with the comment.
 */
public class PublishBean implements Serializable {

    /**
     * Serializable, so the bean can travel as an Intent extra along with this map.
     */
    public Map<String, String> bindData = new HashMap<String, String>();
}
