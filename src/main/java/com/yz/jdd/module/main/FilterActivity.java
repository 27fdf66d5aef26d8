/*
 * Builds order-list filter criteria and hands them to FilterOrderListActivity. onCreate restores
 * any FilterParams passed in the intent and copies its values into the string fields. It then
 * loads option lists from JSON cached in SharedPrefs, marks the saved choices, and wires four
 * single-select grids whose clicks write straight into filterParams. The date range comes from a
 * chained pair of pickerview dialogs (start, then end) that share pickedDate, startTimeText and
 * pendingPickerStep. Shop and device come back through onActivityResult, and the operator through
 * a NumberPicker popup built from a second cached JSON; confirm forwards filterParams and closes
 * this screen.
 */
package com.yz.jdd.module.main;

import app.adapter.FilterBizTypeAdapter;
import app.adapter.FilterOrderSourceAdapter;
import app.adapter.FilterOrderStateAdapter;
import app.adapter.FilterPayTypeAdapter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beikehaodian.smartshop.R;
import com.google.gson.Gson;
import com.yz.jdd.base.activity.BaseActivity;
import com.yz.jdd.base.entity.Response_Base;
import com.yz.jdd.module.main.entity.AccountInfoBean;
import com.yz.jdd.module.main.entity.FilterBean;
import com.yz.jdd.module.main.entity.FilterParams;
import com.yz.jdd.network.DefaultResponseSubscriber;
import com.yz.jdd.network.RequestHelper;
import com.yz.jdd.network.response.Response_OrderTranscationParm;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import common.StringUtils;
import util.DateUtils;
import app.util2.Logger;
import app.util2.SharedPrefs;

public class FilterActivity extends BaseActivity implements View.OnClickListener{
	TextView topBack, topTitleTv, topRightTv;
	LinearLayout typeLayout,layoutOther;
	TextView dateTv,operatorRangeTv;
	TextView devicesRangeTv,shopRangeTv;
	TextView resetTv, sureTv;
	GridView bizTypeGridView, payTypeGridView, orderStateGridView, orderSourceGridView;
	LinearLayout shopRangeLayout;
	RelativeLayout filterLayout;
	/**
	 * Working copies of the current choices, kept in step with filterParams by the grid, popup and
	 * result handlers. The confirm branch of onClick checks startTime and endTime here, not in
	 * filterParams. deviceName starts as "全部", so a missing device reads as the all-devices
	 * choice.
	 */
	private String isCashList, startTime, endTime, bizTypeId, payTypeId, orderStatusId, orderSourceId,
	 shopId,shopName,deviceName = "全部",deviceId = "",orderType;
	private FilterBizTypeAdapter bizTypeAdapter;
	private FilterPayTypeAdapter payTypeAdapter;
	private FilterOrderStateAdapter orderStateAdapter;
	private FilterOrderSourceAdapter orderSourceAdapter;
	private List<FilterBean.BizTypeBean> bizTypes;
	private List<FilterBean.PayTypeBean> payTypes;
	private List<FilterBean.OrderStateBean> orderStates;
	private List<FilterBean.OrderSourceBean> orderSources;
	private com.bigkoo.pickerview.view.TimePickerView timePicker;
	/**
	 * The object forwarded on confirm. It is non-null after onCreate, and the reset branch
	 * replaces it with a fresh instance instead of clearing it.
	 */
	private FilterParams filterParams;
	/**
	 * Text of the date label: the start alone after the first dialog, then "start 至 end" once an
	 * end is accepted.
	 */
	private String startTimeText;
	/**
	 * The date last picked in the start dialog, including a rejected future one; the end dialog
	 * measures order and span against it.
	 */
	private Date pickedDate;
	//弹出框view
	View popupView;
	private NumberPicker popupNumberPicker;
	private TextView popupYesTv, popupNoTv, popupTitleTv;
	private PopupWindow popupWindow;
	Response_OrderTranscationParm operatorResponse;
	private int selectedOperatorIndex = 0;
	/**
	 * Account creation time as epoch milliseconds in a string, parsed with Long.parseLong as the
	 * earliest pickable date; "0" leaves only the six-month limit in force.
	 */
	private String roleCreateTime = "0";
	List<String> operatorNames;
	private String operatorName = "全部";
	private String operatorId = "";
	/**
	 * Set by the picker's selection callback to "开始" or "结束" when a choice is rejected, so the
	 * submit handler reopens that same dialog; empty means the choice was accepted.
	 */
	private String pendingPickerStep = "";
	/**
	 * 31 days as 31 × 86,400,000 = 2,678,400,000 ms. The L suffixes keep the product in long,
	 * since it exceeds Integer.MAX_VALUE (2,147,483,647) and would wrap as an int.
	 */
	private long maxRangeMillis = 31L * 24L * 60L * 60L * 1000L;

	//获取账号信息，缓存角色创建时间
	private void loadAccountInfo() {
		// Called from onCreate only when no "roleTime" is cached; the result is saved there so
		// later launches skip the request. Until the response arrives roleCreateTime stays "0", so
		// a date picker opened early uses the six-month bound alone.
		try {
			RequestHelper.fetchBossAccount(new DefaultResponseSubscriber() {
				@Override
				public void onNeedLogin(String message) {

				}

				@Override
				public void onFail(Response_Base response) {
					showToastDialog(response.getMsg());
				}

				@Override
				public void onSuccess(Response_Base response) {
					if(response.getResultObject()!=null){
						Logger.logWarn(response.getResultObject().toString());
						// The result object is cast directly, so this branch expects the
						// subscriber to deliver an AccountInfoBean.
						AccountInfoBean infoBean = (AccountInfoBean) response.getResultObject();
						roleCreateTime = infoBean.getCreateTime();
						SharedPrefs.putString(FilterActivity.this, "roleTime", roleCreateTime);
					}
				}
			});
		} catch (Exception e) {
			// Only exceptions thrown while issuing the request land here; errors reported in the
			// response go through onFail.
			showToastDialog("系统异常");
		}
	}
	
	private void bindViews() {
		// Must run before onCreate touches any view. Every clickable label is routed to this
		// activity's onClick, which switches on the view id.
		filterLayout = (RelativeLayout) findViewById(R.id.filter_layout);
		typeLayout = (LinearLayout) findViewById(R.id.layout_type);
		layoutOther=(LinearLayout)findViewById(R.id.layout_other);
		topBack = (TextView) findViewById(R.id.top_back);
		topTitleTv = (TextView) findViewById(R.id.top_title);
		topRightTv = (TextView) findViewById(R.id.top_right);
		dateTv = (TextView) findViewById(R.id.date_tv);
		devicesRangeTv = (TextView) findViewById(R.id.devices_range_tv);
		operatorRangeTv = (TextView) findViewById(R.id.people_range_tv);
		shopRangeTv = (TextView) findViewById(R.id.shop_range_tv);
		resetTv = (TextView) findViewById(R.id.reset_tv);
		sureTv = (TextView) findViewById(R.id.sure_tv);
		bizTypeGridView = (GridView) findViewById(R.id.business_gridview);
		payTypeGridView = (GridView) findViewById(R.id.paytype_gridview);
		orderStateGridView = (GridView) findViewById(R.id.orderstate_gridview);
		orderSourceGridView = (GridView) findViewById(R.id.ordersource_gridview);
		shopRangeLayout = (LinearLayout) findViewById(R.id.shop_range_layout);

		topBack.setOnClickListener(this);
		sureTv.setOnClickListener(this);
		resetTv.setOnClickListener(this);
		shopRangeTv.setOnClickListener(this);
		dateTv.setOnClickListener(this);
		devicesRangeTv.setOnClickListener(this);
		operatorRangeTv.setOnClickListener(this);
		
	}

	/**
	 * 重新设置NumberPicker分割线的颜色
	 * @param picker
	 */
	private void setPickerDividerColor(NumberPicker picker) {
		// Finds NumberPicker's declared field mSelectionDivider by reflection and swaps in a white
		// ColorDrawable. If setting it throws, the stack trace is printed and the default divider
		// stays; the loop stops at the first field with that name.
		Field[] pickerFields = NumberPicker.class.getDeclaredFields();
		for (Field field : pickerFields) {
			if (field.getName().equals("mSelectionDivider")) {
				field.setAccessible(true);
				try {
					ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#ffffff"));
					field.set(picker, colorDrawable);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}
	/**
	 * Builds and shows one dialog of the start/end pair. titleName sets the dialog title and
	 * decides which branch the selection callback runs. setDateStr, parsed by DateUtils.parseDate,
	 * is the date shown first. Each call builds a new TimePickerView into timePicker.
	 */
	public void alertDatePicker(String titleName, String setDateStr) {
		// This array is replaced by the second setType(...) call further down the builder chain, which
		// also enables hours and minutes.
		boolean[] dateOnlyType = {true, true, true, false, false, false};
		Calendar selectedDate = Calendar.getInstance();
		selectedDate.setTime(DateUtils.parseDate(setDateStr));
		//可选范围：最早为半年前，且不早于角色创建时间；最晚为当前时间
		Calendar startDate = Calendar.getInstance();
		startDate.setTime(new Date());
		// Calendar is lenient by default, so a month index below 6 minus 6 goes negative and rolls
		// back into the previous year.
		startDate.set(Calendar.MONTH, startDate.get(Calendar.MONTH) - 6);
		// roleCreateTime must hold a decimal number here for parseLong; with "0" the six-month
		// bound is always the later one and stays.
		if (startDate.getTimeInMillis() < Long.parseLong(roleCreateTime)) {
			startDate.setTime(new Date(Long.parseLong(roleCreateTime)));
		}
		Calendar endDate = Calendar.getInstance();
		// Upper bound of the range: the current year, month, day, hour and minute.
		endDate.set(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DAY_OF_MONTH),
				endDate.get(Calendar.HOUR_OF_DAY), endDate.get(Calendar.MINUTE));
		timePicker = new com.bigkoo.pickerview.builder.TimePickerBuilder(this, (date, v) -> {
					//执行时间选择
					pendingPickerStep = "";
					String textTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
					Logger.logWarn(textTime +  "///-------------" + titleName);
					if ("开始时间".equals(titleName)) {
						// A start later than now is refused. pickedDate still records it, and the
						// submit handler reopens the start dialog at startTime.
						if (date.getTime() > System.currentTimeMillis()) {
							showToast("开始时间不能大于当前时间");
							pickedDate = date;

							pendingPickerStep = "开始";
						} else {
							startTimeText = textTime;
							dateTv.setText(startTimeText);
							startTime = textTime;
							// Accepting a start clears endTime, so confirm refuses to proceed
							// until an end is also accepted; filterParams meanwhile gets a
							// provisional end.
							endTime = "";
							filterParams.setStartTime(startTime);
							pickedDate = date;
							// Provisional end: start plus 31 days minus 1 ms, capped at now.
							// Example: a start of day D 00:00 gives D+30 23:59:59.999, formatted
							// to minutes as D+30 23:59; a start two hours ago is capped to the
							// current time.
							long endMillis = date.getTime() + maxRangeMillis - 1;
							if (endMillis > System.currentTimeMillis()) {
								endMillis = System.currentTimeMillis();
							}
							filterParams.setEndTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(endMillis)));
						}
					} else {
						// End checks use pickedDate from the start dialog. An end earlier than the
						// start, or more than maxRangeMillis − 1 after it, sets "结束" so the same
						// dialog reopens. Example: a span of 30 days 23 hours 59 minutes passes;
						// exactly 31 days is refused.
						if (date.getTime()< pickedDate.getTime()){
							showToast("开始时间需小于结束时间");
							pendingPickerStep = "结束";
						} else if (date.getTime() - pickedDate.getTime() > maxRangeMillis - 1) {
							showToast("时间跨度不可超过31天");
							pendingPickerStep = "结束";
						} else {
							// startTimeText still holds only the start here, because failed end
							// attempts never change it, so the label becomes "start 至 end".
							startTimeText = startTimeText + " 至 " + textTime;
							dateTv.setText(startTimeText);
							endTime = textTime;
							filterParams.setEndTime(endTime);
						}
					}
				})
				.setType(dateOnlyType)
				.setRangDate(startDate, endDate)
				.setDate(selectedDate)
				.setLayoutRes(R.layout.pickerview_custom_time, new com.bigkoo.pickerview.listener.CustomListener() {
					@Override
					public void customLayout(View v) {
						final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
						final TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
						final TextView tvtitle = (TextView) v.findViewById(R.id.tv_title);
						tvtitle.setText(titleName);
						tvSubmit.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The call order is kept: returnData() comes before dismiss() here, while cancel
								// calls dismiss() alone and never triggers the selection callback.
								timePicker.returnData();
								timePicker.dismiss();
								Logger.logWarn("vtvSubmit///" + "devuser");
								// Reads pendingPickerStep as left by the callback that returnData
								// triggered. A rejected start or end reopens that dialog, and an
								// accepted start chains into the end dialog seeded with endTime.
								// An accepted end opens nothing further.
								if (pendingPickerStep.equals("开始")) {
									alertDatePicker("开始时间", startTime);
								} else if (pendingPickerStep.equals("结束")) {
									alertDatePicker("结束时间", endTime);
								} else {
									if ("开始时间".equals(titleName)){
										alertDatePicker("结束时间", endTime);
									}
								}
								// Reset so a stale step cannot reopen a dialog on a later submit.
								pendingPickerStep = "";
							}
						});
						tvCancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Cancel only closes the dialog; fields and filterParams keep
								// whatever earlier dialogs set.
								timePicker.dismiss();
								Logger.logWarn("tvCancel///" + "devuser");

							}
						});
					}
				})
				.setContentTextSize(15)
				.setType(new boolean[]{true, true, true, true, true, false})
				.setLabel("年", "月", "日", "时", "分", "秒")//默认设置为年月日时分秒
				.setLineSpacingMultiplier(1.2F)
				.setTextXOffset(0, 0, 0, 0, 0, 0)
				.isCenterLabel(false)
				.setDividerColor(Color.parseColor("#EEEEEE"))
				.setOutSideCancelable(false)
				.build();
		timePicker.show();
	}
	
	
	/**
	 * 获取交易筛选参数并缓存
	 */
	public void getDeviceSN() {
		// Requests transaction parameters and stores the whole result as JSON under
		// "order_condition_sn". The operator popup in onClick later parses that key as
		// Response_OrderTranscationParm. The request is asynchronous, so the popup reads whatever
		// an earlier response stored.
		Map<String, String> map = new HashMap<>();
		String shopId = SharedPrefs.getString(this, "shopId");
		// shopId is added only when a non-blank one is cached under "shopId"; otherwise the
		// request map goes out empty.
		if (!StringUtils.isBlank(shopId)) {
			map.put("shopId", shopId);
		}
		RequestHelper.getOrderTransactionParam(new DefaultResponseSubscriber() {
			@Override
			public void onNeedLogin(String message) {

			}

			@Override
			public void onFail(Response_Base response) {
				showToastDialog(response.getMsg());
			}

			@Override
			public void onSuccess(Response_Base response) {
				Logger.logVerbose("response_baseModel  ; "+ response.toString());
				if(response.getResultObject()!=null){
					Logger.logVerbose(response.getResultObject().toString());
					// Re-serialised with Gson so the object can be stored as a string and read
					// back later.
					String json = new Gson().toJson(response.getResultObject());
					SharedPrefs.putString(FilterActivity.this, "order_condition_sn", json);
				}
			}
		}, map);
	}

	public void loadFilterOptions() {
		//获取订单筛选数据，收银/外卖订单所需的订单状态
		String orderCondition = SharedPrefs.getString2(this, "order_condition", "");
		if (!StringUtils.isBlank(orderCondition)) {
			FilterBean conditions = new Gson().fromJson(orderCondition, FilterBean.class);
			// These are the lists from the parsed bean. The adapters built in onCreate get these
			// same instances, so setSelect changes show after notifyDataSetChanged.
			bizTypes = conditions.getBizType();
			payTypes = conditions.getPayType();
			orderStates = new ArrayList<>();
			// Keeps order states whose type matches the screen: "1" when isCashList is "异常订单", "0"
			// otherwise. Example: cached types 0, 1, 0 give two states on a normal screen and one
			// on that one. isCashList must be set before this runs, which onCreate does.
			for (int i = 0; i < conditions.getOrderState().size(); i++) {
				if ("异常订单".equals(isCashList) && conditions.getOrderState().get(i).getType().equals("1")) {
					orderStates.add(conditions.getOrderState().get(i));
				} else if(!"异常订单".equals(isCashList) && conditions.getOrderState().get(i).getType().equals("0")){
					orderStates.add(conditions.getOrderState().get(i));
				}
			}
			orderSources = conditions.getOrderSource();

		}
	}
	/**
	 * 根据已有的筛选条件设置选中状态
	 */
	public void initSelect(){
		// These checks assume loadFilterOptions has already filled the lists, and every matching id gets
		// selected, not just the first one.
		if (!StringUtils.isEmpty(bizTypeId)) {
			// Ids are compared with equals, so a saved id absent from the current options selects
			// nothing.
			for (int i = 0; i < bizTypes.size(); i++) {
				if (bizTypes.get(i).getId().equals(bizTypeId)) {
					bizTypes.get(i).setSelect(true);
				}
			}
		}
		
		if (!StringUtils.isEmpty(payTypeId)) {
    		for (int i = 0; i < payTypes.size(); i++) {
    			if (payTypes.get(i).getId().equals(payTypeId)) {
    				payTypes.get(i).setSelect(true);
    			}
    		}
    	}
    	
    	if (!StringUtils.isEmpty(orderStatusId)) {
    		for (int i = 0; i < orderStates.size(); i++) {
    			if (orderStates.get(i).getId().equals(orderStatusId)) {
    				orderStates.get(i).setSelect(true);
    			}
    		}
    	}

    	if (!StringUtils.isEmpty(orderSourceId)) {
    		for (int i = 0; i < orderSources.size(); i++) {
    			if (orderSources.get(i).getId().equals(orderSourceId)) {
    				orderSources.get(i).setSelect(true);
    			}
    		}
    	}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode. 2001 carries shopId and shopName, 2005 a device id and name.
		// Each branch reads data.getExtras(), so it expects a non-null Intent, and any other code
		// changes nothing.
		if (resultCode==2001) {
			Bundle bundle = data.getExtras();
			shopId = bundle.getString("shopId");
			shopName = bundle.getString("shopName");
			// filterParams takes the values even when empty; the label then shows "全部门店".
			filterParams.setShopId(shopId);
			filterParams.setShopName(shopName);
			if (!StringUtils.isEmpty(shopId)&&!StringUtils.isEmpty(shopName)) {
				shopRangeTv.setText(bundle.getString("shopName"));
			} else {
				shopRangeTv.setText("全部门店");
			}
		}else if (resultCode == 2005) {
			Bundle bundle = data.getExtras();
			deviceId = bundle.getString("id");
			deviceName = bundle.getString("name");
			filterParams.setDeviceId(deviceId);
			filterParams.setDeviceName(deviceName);
			// The "全部" device is shown by name alone with its id field cleared. Any other device
			// shows as name:id, e.g. name "A1" and id "7" give "A1:7".
			if("全部".equals(deviceName)){
				devicesRangeTv.setText(deviceName);
				deviceId = "";
			}else {
				devicesRangeTv.setText(deviceName + ":" + deviceId);
			}
		}
	}


	/**
	 * 弹窗的点击事件
	 */

	View.OnClickListener popupClickListener = new View.OnClickListener() {
		// Handles the operator popup's two buttons. Yes copies the chosen operator's name and id
		// into the label, fields and filterParams; no just closes. It indexes operatorResponse,
		// which the people_range_tv branch parses before building the popup.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.printer_popup_no:
					popupWindow.dismiss();
					break;
				case R.id.printer_popup_yes:
					// The entry the picker shows: a popup confirmed without scrolling takes its first one.
					selectedOperatorIndex = popupNumberPicker.getValue();
					operatorRangeTv.setText(operatorResponse.getOperatorIdList().get(selectedOperatorIndex).getOperatorName());
					operatorId= operatorResponse.getOperatorIdList().get(selectedOperatorIndex).getOperatorId();
					operatorName =  operatorResponse.getOperatorIdList().get(selectedOperatorIndex).getOperatorName();
					filterParams.setOperatorId(operatorId);
					filterParams.setOperatorName(operatorName);
					popupWindow.dismiss();
					break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.reset_tv:
			// Reset clears every grid selection and id, shows "不限" for operator and device, and
			// restores the default range from today 00:00 to now. It walks the four lists
			// directly, so they must have been loaded.
			for (int i = 0; i < bizTypes.size(); i++) {
				bizTypes.get(i).setSelect(false);
			}
			for (int i = 0; i < payTypes.size(); i++) {
				payTypes.get(i).setSelect(false);
			}
			for (int i = 0; i < orderStates.size(); i++) {
				orderStates.get(i).setSelect(false);
			}
			for (int i = 0; i < orderSources.size(); i++) {
				orderSources.get(i).setSelect(false);
			}
			bizTypeAdapter.notifyDataSetChanged();
			orderStateAdapter.notifyDataSetChanged();
			payTypeAdapter.notifyDataSetChanged();
			orderSourceAdapter.notifyDataSetChanged();
			operatorRangeTv.setText("不限");
			devicesRangeTv.setText("不限");
			deviceId = "";
			deviceName = "";
			operatorId = "";
			operatorName = "";
			bizTypeId = "";
			orderSourceId = "";
			payTypeId = "";
			orderStatusId = "";
			shopId = "";
			shopName = "";
			startTime = DateUtils.getDateString(0) + " 00:00";
			endTime = DateUtils.getDateTimeString(0);
			dateTv.setText(startTime + " 至 " + DateUtils.getDateTimeString(0));
			shopRangeTv.setText("全部门店");
			// A fresh FilterParams replaces the old one, so shop, device, operator and type
			// choices drop out of what confirm forwards, not only out of the labels. The first two
			// arguments are the new start and the current time; the rest are empty strings.
			filterParams=new FilterParams(startTime, DateUtils.getDateTimeString(0),"","","","","","","","","","","","","");
			filterParams.setBizType(bizTypeId);
			break;
		case R.id.sure_tv:
			// Checks the fields, not filterParams: after a start is accepted with no end, endTime
			// is empty and the toast shows.
			if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
					Intent intent = new Intent(this, FilterOrderListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("isCashList", isCashList);

					// isCashList rides in the bundle and orderType as a direct extra; putExtras
					// merges the bundle into the same intent.
					intent.putExtra("orderType", orderType);
					if(filterParams!=null){
						bundle.putSerializable("filterParams", filterParams);
					}

					intent.putExtras(bundle);
					startActivity(intent);
					// The filter screen closes once the list activity is started.
					finish();
			} else {
				Toast.makeText(FilterActivity.this, "请输入完整的时间范围", Toast.LENGTH_SHORT).show();
				return;
			}
			break;
		case R.id.shop_range_tv:
			Intent intent = new Intent(this,ChooseShopActivity.class);
			// Passes the current shopId; the chosen shop comes back through onActivityResult.
			intent.putExtra("shopId", shopId);
			startActivityForResult(intent, 2001);
				break;
		case R.id.date_tv:

			// Opens the start dialog seeded with startTime; the end dialog follows from the start
			// dialog's submit handler.
			alertDatePicker("开始时间",startTime);

			break;
		case R.id.devices_range_tv:
			Intent intent2 = new Intent(this,ChooseDeviceSNActivity.class);
			// Passes the current device name and id; the chosen device comes back through
			// onActivityResult.
			intent2.putExtra("deviceName", deviceName);
			intent2.putExtra("deviceId", deviceId);
			startActivityForResult(intent2, 2005);
			break;
		case R.id.people_range_tv:
			// Reads the JSON that getDeviceSN cached; when none has been stored yet the click does
			// nothing.
			String orderCondition = SharedPrefs.getString2(this, "order_condition_sn", "");
			if (!StringUtils.isBlank(orderCondition)) {
				operatorResponse = new Gson().fromJson(orderCondition, Response_OrderTranscationParm.class);
				operatorNames = new ArrayList<>();
				for (int i = 0; i < operatorResponse.getOperatorIdList().size(); i++) {
					operatorNames.add(operatorResponse.getOperatorIdList().get(i).getOperatorName());
				}
				popupView = LayoutInflater.from(this).inflate(R.layout.popup_dishprintsetting_select, null, false);
				// A new popup and NumberPicker are built on every click. The focusable flag in the
				// PopupWindow constructor lets the popup take touch and key input.
				popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
				//初始化view成员
				popupNumberPicker = popupView.findViewById(R.id.printer_popup_numberPicker);
				popupYesTv = popupView.findViewById(R.id.printer_popup_yes);
				popupNoTv = popupView.findViewById(R.id.printer_popup_no);
				popupTitleTv = popupView.findViewById(R.id.printer_popup_title);
				setPickerDividerColor(popupNumberPicker);
				popupYesTv.setOnClickListener(popupClickListener);
				popupNoTv.setOnClickListener(popupClickListener);
				//屏蔽焦点，不要弹出键盘
				popupNumberPicker.setFocusable(false);
				popupNumberPicker.setFocusableInTouchMode(false);
				popupNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
				popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				popupWindow.setOutsideTouchable(true);
				popupWindow.setTouchable(true);
				popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						//恢复窗口透明度
						WindowManager.LayoutParams lp = getWindow().getAttributes();
						lp.alpha = 1f;
						getWindow().setAttributes(lp);
					}
				});
				//初始化popup数据
				popupNumberPicker.setMinValue(0);
				// Value i maps to operatorNames[i], built in the same order as operatorIdList, so
				// the index read on confirm picks the matching id.
				popupNumberPicker.setMaxValue(operatorNames.size() - 1);
				popupNumberPicker.setDisplayedValues(operatorNames.toArray(new String[operatorNames.size()]));
				popupNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
						// Mirrors scrolls into selectedOperatorIndex; the confirm handler still
						// reads the picker's value itself.
						selectedOperatorIndex = picker.getValue();
					}
				});
				try {
					// Anchored to the bottom of filterLayout, full width from the MATCH_PARENT
					// size above.
					popupWindow.showAtLocation(filterLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				} catch (Exception e) {
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter);
		
		// Views are bound first because the title and section visibility are set from the extras
		// right after.
		bindViews();
    	
    	Bundle bundle = getIntent().getExtras();
    	// The extras bundle is required. isCashList becomes the title and decides which order
    	// states load and whether the type sections show.
    	isCashList = bundle.getString("isCashList");
    	topTitleTv.setText(isCashList);
    	orderType = bundle.getString("orderType");
    	// For "外卖订单" both layout_type and layout_other are hidden.
    	if ("外卖订单".equals(isCashList)) {
    		typeLayout.setVisibility(View.GONE);
			layoutOther.setVisibility(View.GONE);
    	}
    	
    	// A FilterParams from the caller restores earlier choices into the fields; otherwise an
    	// empty one is created so later setters always have a target.
    	FilterParams extraParams = (FilterParams) getIntent().getSerializableExtra("filterParams");
		this.filterParams=extraParams;
    	if (extraParams != null) {
			startTime = extraParams.getStartTime();
    		endTime = extraParams.getEndTime();
	    	bizTypeId=extraParams.getBizType();
	    	payTypeId = extraParams.getPayType();
	    	orderStatusId = extraParams.getOrderStatus();
	    	orderSourceId = extraParams.getOrderSource();
	    	shopId = extraParams.getShopId();
	    	shopName = extraParams.getShopName();
	    	deviceName = extraParams.getDeviceName();
	    	deviceId = extraParams.getDeviceId();
	    	operatorName = extraParams.getOperatorName();
	    	operatorId = extraParams.getOperatorId();
    	}else{
			this.filterParams = new FilterParams();
		}
		// Blank device or operator names show "不限"; a "全部" name shows as is with its id cleared.
		if (StringUtils.isBlank(deviceName)){
			devicesRangeTv.setText("不限");
		}else {
			if("全部".equals(deviceName))
				deviceId = "";
			devicesRangeTv.setText(deviceName);
		}

		if (StringUtils.isBlank(operatorName)){
			operatorRangeTv.setText("不限");
		}else {
			if("全部".equals(operatorName))
				operatorId = "";
			operatorRangeTv.setText(operatorName);
		}
    	// loadFilterOptions needs isCashList, and initSelect needs both the loaded lists and the
    	// ids copied from extraParams. Both run before the adapters are built so the flags show on
    	// first draw.
    	getDeviceSN();
    	loadFilterOptions();
		initSelect();
		// A cached "roleTime" avoids the account request; an empty value triggers loadAccountInfo.
		String time= SharedPrefs.getString2(this, "roleTime", "");
		if (time.isEmpty()){
			loadAccountInfo();
		}else {
			roleCreateTime = SharedPrefs.getString2(this, "roleTime", "0");
		}
		if (!StringUtils.isEmpty(shopId)) {
			shopRangeTv.setText(shopName);
		}
		// Missing times default to today from 00:00 to now, then go into filterParams so confirm
		// forwards them even if no dialog is opened.
		if (StringUtils.isEmpty(startTime))
    	startTime = DateUtils.getDateString(0) + " 00:00";
    	if (StringUtils.isEmpty(endTime))
    	endTime = DateUtils.getDateTimeString(0);
    	
    	dateTv.setText(startTime + " 至 " + endTime);
    	// Role id "4" hides the shop range row.
    	if (SharedPrefs.getString2(this, "roleId", "").equals("4")) {
    		shopRangeLayout.setVisibility(View.GONE);
    	}

		this.filterParams.setStartTime(startTime);
		this.filterParams.setEndTime(endTime);
    	
    	bizTypeAdapter = new FilterBizTypeAdapter(this, bizTypes);
    	payTypeAdapter = new FilterPayTypeAdapter(this, payTypes);
    	orderStateAdapter = new FilterOrderStateAdapter(this, orderStates);
    	orderSourceAdapter = new FilterOrderSourceAdapter(this, orderSources);

    	bizTypeGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    	payTypeGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    	orderStateGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    	orderSourceGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		// Only the business type grid is guarded against a null list; the other three adapters are
		// attached regardless.
		if (bizTypes != null) {
			bizTypeGridView.setAdapter(bizTypeAdapter);
		}
    	payTypeGridView.setAdapter(payTypeAdapter);
    	orderStateGridView.setAdapter(orderStateAdapter);
    	orderSourceGridView.setAdapter(orderSourceAdapter);

		//业务类型选择
		bizTypeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Each grid is single-select: a click clears every flag, sets the clicked one,
			// refreshes the adapter, and writes its id to the field and to filterParams.
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				
				for (int i = 0; i < bizTypes.size(); i++) {
					bizTypes.get(i).setSelect(false);
				}
				
				bizTypes.get(position).setSelect(true);
				bizTypeAdapter.notifyDataSetChanged();
				bizTypeId = bizTypes.get(position).getId();
				filterParams.setBizType(bizTypeId);

			}
		});
    	
    	// Same single-select pattern for payment types, writing payTypeId.
    	payTypeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
    			
    			for (int i = 0; i < payTypes.size(); i++) {
					payTypes.get(i).setSelect(false);
				}
    			
    			payTypes.get(position).setSelect(true);
	        	payTypeAdapter.notifyDataSetChanged();
	        	payTypeId = payTypes.get(position).getId();
				filterParams.setPayType(payTypeId);
			}
		});
    	
    	// Same pattern for the order states kept by loadFilterOptions, writing orderStatusId.
    	orderStateGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
	        	for (int i = 0; i < orderStates.size(); i++) {
					orderStates.get(i).setSelect(false);
				}
    			
    			orderStates.get(position).setSelect(true);
	        	orderStateAdapter.notifyDataSetChanged();
	        	orderStatusId = orderStates.get(position).getId();
				filterParams.setOrderStatus(orderStatusId);
			}
		});
    	
    	// Same pattern for order sources. A grid choice cannot be unselected by clicking; only the
    	// reset button clears it.
    	orderSourceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
    			
    			for (int i = 0; i < orderSources.size(); i++) {
    				orderSources.get(i).setSelect(false);
				}

    			orderSources.get(position).setSelect(true);
	        	orderSourceAdapter.notifyDataSetChanged();
	        	orderSourceId = orderSources.get(position).getId();
				filterParams.setOrderSource(orderSourceId);
			}
		});
	}
}
