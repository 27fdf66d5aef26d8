/*
 * Generic response wrapper holding a code, a message, a success flag and a typed result. It can
 * also rebuild the result as a list through Gson.
 */
package com.yz.jdd.base.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/** 
 * 响应基类
 */
public class Response_Base<T> implements Parcelable {
	private String code;
	private String msg;
	private boolean success;
	protected T resultObject;

	public Response_Base() {
	}

	public String getCode() {
		return code;
	}

	/**
	 * Converts resultObject to text with toString and parses that text as a JSON array. A null
	 * resultObject throws. Because T is erased at runtime, Gson builds elements of its default
	 * kinds, not instances of T.
	 */
	public List<T> getList() {
		return new Gson().fromJson(getResultObject()
				.toString(), new TypeToken<List<T>>(){}.getType());
	}

	public String getMsg() {
		return msg;
	}

	public T getResultObject() {
		return resultObject;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setResultObject(T resultObject) {
		this.resultObject = resultObject;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean success() {
		return success;
	}

	@Override
	public String toString() {
		// With code "0", msg "ok" and result X, this yields {code:"0",msg:"ok",resultObject:"{X}}.
		return "{"+"code:\""+code+"\"" +","+"msg:\""+msg+"\"" +","+"resultObject:\""+"{"+resultObject+"}"+"}";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only code, msg and success are written, in this order, and the Parcel constructor reads
		// them back in the same order. resultObject is not parceled, so a copy rebuilt through
		// CREATOR has a null result.
		dest.writeString(this.code);
		dest.writeString(this.msg);
		dest.writeByte(this.success ? (byte) 1 : (byte) 0);
	}

	protected Response_Base(Parcel in) {
		this.code = in.readString();
		this.msg = in.readString();
		this.success = in.readByte() != 0;
	}

	public static final Parcelable.Creator<Response_Base> CREATOR = new Parcelable.Creator<Response_Base>() {
		@Override
		public Response_Base createFromParcel(Parcel source) {
			return new Response_Base(source);
		}

		@Override
		public Response_Base[] newArray(int size) {
			return new Response_Base[size];
		}
	};
}
