package com.yz.jdd.network.request;

//绑定账号
public class Request_BindAccount {

}



/*
 {

  "companyId": "", 	商户id

  "operatorId": "", 	登录员工的ID

  "shopId": "",  	门店id

  "oldMobile":"", 	原来的手机号

  "newMobile":"", 	新的手机号

  "verifyCode":"" 	验证码
  }
*/
