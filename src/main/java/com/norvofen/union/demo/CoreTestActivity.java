/*
 * Demo activity that initializes NorvofenUnity after the base onCreate and then builds four
 * buttons for login, payment with a sample order string, sending init logs, and quitting. The
 * third button sends init log types "1" through "7" in turn, one per click, and after that only
 * shows a toast.
 */
package com.norvofen.union.demo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norvofen.union.GameMainActivity;
import com.norvofen.union.NorvofenUnity;

public class CoreTestActivity extends GameMainActivity{
	
	/**
	 * The next init log type to send; it starts at 1 and stops advancing once it passes 7.
	 */
	private int i = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NorvofenUnity.init(this, true, true, "");
		initView();
	}
	
	public void initView(){
		// A LinearLayout is horizontal by default, so the four buttons sit in one row in the order
		// they are added.
		LinearLayout layout = new LinearLayout(this);
		this.setContentView(layout);
		
		Button loginBtn = new Button(this);
		loginBtn.setText("登录");
		loginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				NorvofenUnity.login();
			}
		});
		
		Button payBtn = new Button(this);
		payBtn.setText("计费");
		payBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A sample order given as brace-wrapped key=value pairs, passed to pay as a single
				// string.
				String payInfo = "{LtInstantId=222, MoneyAmount=1000, ProductDescript=商品描述, "
						+ "LtReserve=元宝100, RoleLevel=5, ProductId=5, LtAppId=5, RoleId=1024514841, "
						+ "RoleName=游戏角色名, LtInstantAlias=天下归心, AppExt2=备注2, LtJoyId=1024514841, "
						+ "AppName=应用名称, ProductName=商品名称, AppExt1=备注1}";
				NorvofenUnity.pay(payInfo);
			}
		});
		Button timesBtn = new Button(this);
		timesBtn.setText("333333333");
		timesBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// After seven clicks i is 8, so further clicks show the toast and send nothing.
				if(i > 7){
					Toast.makeText(CoreTestActivity.this, "呵呵哒", Toast.LENGTH_SHORT).show();
					return;
				}
				// The counter is sent as text, so the types go "1", "2", ... "7".
				NorvofenUnity.addInitLog(CoreTestActivity.this, i+"");
				i++;
			}
		});
		
		Button quitBtn = new Button(this);
		quitBtn.setText("退出");
		quitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				NorvofenUnity.quit();
			}
		});
		
		layout.addView(loginBtn);
		layout.addView(payBtn);
		layout.addView(timesBtn);
		layout.addView(quitBtn);
	}
}
