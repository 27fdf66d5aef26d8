package com.yz.jdd.network.request;

/**
 * Empty class; the fields in the trailing comment are not declared.
 */
public class Request_VerifyCode {

}


/*
{
	"companyId": "2327", 	商户id（暂时没有，传一个“”）
	"operatorId": "2327", 员工id（暂时没有，传一个“”）
	"mobile": "", 收银员手机号
	"verifyType": "1",      验证码类型，1：修改手机号，2：重置密码（暂时只有修改手机号，传1即可）
*/
