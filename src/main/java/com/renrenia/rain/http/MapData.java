/*
 * Holds the union of payloads the server may return under "data". Gson fills only the fields whose
 * keys appear in a given reply and leaves the rest null, so each caller reads the one field its
 * action returns.
 */
package com.renrenia.rain.http;

import com.renrenia.rain.bean.BorrowBean;
import com.renrenia.rain.bean.BuyInfoBean;
import com.renrenia.rain.bean.FreightBean;
import com.renrenia.rain.bean.HelpBean;
import com.renrenia.rain.bean.HkInfoBean;
import com.renrenia.rain.bean.HomeBean;
import com.renrenia.rain.bean.NoStageBean;
import com.renrenia.rain.bean.Page;
import com.renrenia.rain.bean.RadioBean;
import com.renrenia.rain.bean.Secondbean;
import com.renrenia.rain.bean.ShopBean;
import com.renrenia.rain.bean.UserBean;

import java.io.Serializable;
import java.util.List;

public class MapData<T> implements Serializable {
    private static final long serialVersionUID = 2L;
    public HomeBean home;
    /**
     * Element type comes from the APIResponse type argument.
     */
    public List<T> list;
    public UserBean userinfo;
    public FreightBean object;
    public Page page;
    /**
     * Flat string values that some actions return directly, such as an id or a count.
     */
    public String borrowId;
    public NoStageBean order;
    public String counts;
    public BorrowBean msgcount;
    public String appid;
    public String noncestr;
    public String sign;
    public String timestamp;
    public HelpBean help;
    public ShopBean product;
    public String return_code;
    public String prepayid;
    public String return_msg;
    public String result_code;
    public Secondbean secondhandproduct;
    public String err_code;
    public String err_code_des;
    public BuyInfoBean productborrow;
    public RadioBean video;
    public HkInfoBean borrowinfo;
    public String sn;
    public String mch_id;


}
