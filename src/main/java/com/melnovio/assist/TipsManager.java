/*
 * Singleton that shows short messages in three ways: a plain Toast kept in one field and reused
 * across calls, and two SuperToasts styles bound to an activity, a card toast and a toast with a
 * button. Only the plain toast keeps state; each SuperToasts call builds a new object.
 */
package com.melnovio.assist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.widget.Toast;

import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.github.johnpersano.supertoasts.SuperCardToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.OnClickWrapper;

/**
 * 简单的单例吐司管理，用于替换默认的 Toast，复用同一个 Toast 实例显示提示
 */
public class TipsManager {
	//单例实现
	private static TipsManager instance = new TipsManager();
	public static TipsManager getInstance() {
		return instance;
	}
	//toast
	private Toast toast;
	private TipsManager() {
		super();
	}
	
	/**
	 * 工具类是在不应该知道是否是 ApplicationContext 还是 Activity/ Server 等等，需要使用者明确的告诉是
	 */
	public void showTip(Context context, String message) {
		// The first call with a non-null context creates the toast, and later calls reuse it, only
		// resetting duration and text, so the context passed later is ignored; if every call so
		// far had a null context, nothing is shown.
		if (toast != null) {
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setText(message);
		}
		else {
			if (context != null) {
				toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
			}
		}
		if (toast != null) {
			toast.show();
		}
	}
	
	/**
	 * Resolves the string resource with the given context; with a null context nothing is shown,
	 * unlike the String overload, which can still reuse an existing toast.
	 */
	public void showTip (Context context, int resourceId) {
		if (context != null) {
			showTip(context, context.getString(resourceId));
		}
	}

	public void showSuperCardToastButton(Activity activity,int messageId,int buttonId,OnClickWrapper clickWrapper){

		if(activity != null){
			
			// Shows the message for 2750 ms with a transparent icon, so the button is just the
			// text of buttonId; clicks go to clickWrapper.
			SuperActivityToast superActivityToast = new SuperActivityToast(activity, SuperToast.Type.BUTTON);
			superActivityToast.setText(activity.getString(messageId));
			superActivityToast.setDuration(2750);
			superActivityToast.setTextColor(Color.WHITE);
			superActivityToast.setButtonIcon(android.R.color.transparent, activity.getString(buttonId));
			superActivityToast.setOnClickWrapper(clickWrapper);
			superActivityToast.setAnimations(SuperToast.Animations.FADE);
			superActivityToast.show();
		}
	}
	
	/**
	 * Removes the SuperActivityToasts queued or showing for this activity, such as the button
	 * toasts above.
	 */
	public void cancelSuperToastForActivity(Activity activity) {
		SuperActivityToast.clearSuperActivityToastsForActivity(activity);
	}
	
	public void showSuperCardToast(Activity activity,int resourceId){

		if(activity != null){
			
			
			// Plain card toast with no button, shown for 3500 ms with a fade.
			SuperCardToast superCardToast = new SuperCardToast(activity, SuperToast.Type.STANDARD);
			superCardToast.setText(activity.getString(resourceId));
			superCardToast.setDuration(3500);
			superCardToast.setTextColor(Color.WHITE);
			superCardToast.setAnimations(SuperToast.Animations.FADE);
			superCardToast.show();
		}
	}
}
