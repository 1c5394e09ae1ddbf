package com.ku6.duanku.webservice.bean;

import com.ku6.client.entity.MobileEntity;

/**
 * 手机账号接口(验证码、重置密码)的返回 {"status":1,"msgInfo":...}，status为1表示成功
 */
public class PhoneLoginResult extends MobileEntity {
}
