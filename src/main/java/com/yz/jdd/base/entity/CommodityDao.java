/*
 * Public-field holder for one goods line: two ids, a name, an int quantity, and unit price,
 * original price and total as strings.
 */
package com.yz.jdd.base.entity;

import java.io.Serializable;

public class CommodityDao implements Serializable {
    public String itemId;       //商品id
    public String goodsId;      //商品id
    public String goodsName;    //商品名字
    public int quantity;        //商品数量
    public String price;        //单价
    public String originPrice;        //原价
    public String count;        //总价

}
