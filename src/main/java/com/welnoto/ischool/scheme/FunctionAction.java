/*
 * Runs a native command requested by a web page and reports the outcome back to the page as
 * JavaScript. execute logs the command and records an analytics event, then picks a branch by
 * case-insensitive name. getCommands, getPages and unsupported input are answered at once, while
 * most commands are handed to mFuncImpl together with this object, which later receives the
 * outcome in onComplete. Both paths end in invokeFunctionResult, which calls the page's
 * onShouxinerSchemeCallback with the command's sequence id so the page can match each reply to its
 * request. The close command and school-page links are dispatched without any reply from this
 * class.
 */
package com.welnoto.ischool.scheme;

import android.util.Log;
import android.view.ViewGroup.LayoutParams;

import com.umeng.analytics.MobclickAgent;
import com.welnoto.ischool.App;
import com.welnoto.ischool.common.IAsyncComplete;
import com.welnoto.ischool.net.json.JSONObjectExtensions;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 执行网页通过 scheme 调用的本地功能，并将结果回调给网页
 */
public class FunctionAction extends ISchoolActioin implements IAsyncComplete<FunctionResult>{
	
	public static final String TAG = "FunctionAction";
	
	/**
	 * Name and version pairs, built once in the static block. getCommands reports exactly this
	 * table, independent of which names execute actually handles.
	 */
	private static final CommandInfo[] mFunctionInfos;
	
	private ISchoolFunction mFuncImpl;
	
	private ISchoolPage mPageImpl;
	
	static {
		List<CommandInfo> list = new LinkedList<CommandInfo>();
		list.add(new CommandInfo("getCommands", 1));
		list.add(new CommandInfo("getPages", 1));
		list.add(new CommandInfo("setTitleBarVisible", 1));
		list.add(new CommandInfo("close", 1));
		list.add(new CommandInfo("publishTopic", 1));
		list.add(new CommandInfo("setWebViewSize", 1));
		list.add(new CommandInfo("open", 1));
		list.add(new CommandInfo("installApp", 1));
		// submitPayOrder is advertised at version 3, and every other entry at version 1.
		list.add(new CommandInfo("submitPayOrder", 3));
		list.add(new CommandInfo("scanGraphicCode", 1));
		list.add(new CommandInfo("getSelfInfo", 1));
		list.add(new CommandInfo("shareToMM", 1));
		list.add(new CommandInfo("getDeviceId", 1));
		list.add(new CommandInfo("shareToCircle", 1));
		list.add(new CommandInfo("playMicrCourseVideo", 1));
		list.add(new CommandInfo("recVideo", 1));
		list.add(new CommandInfo("capturePic", 1));
		list.add(new CommandInfo("selectPic", 1));
		list.add(new CommandInfo("captureVideo", 1));
		list.add(new CommandInfo("selectVideo", 1));
		list.add(new CommandInfo("recordVoice", 1));
		list.add(new CommandInfo("bindTV", 1));
		list.add(new CommandInfo("chooseChild", 1));
		list.add(new CommandInfo("cmh-getSSOToken", 1));
		list.add(new CommandInfo("getCurrentSchoolId", 1));
		list.add(new CommandInfo("playVOB", 1));
		mFunctionInfos = list.toArray(new CommandInfo[list.size()]);
	}
	
	/**
	 * actionName, commandName and commandArgs are inherited from ISchoolActioin. commandArgs must
	 * be non-null before execute runs, because execute dereferences it on every path.
	 */
	public FunctionAction(ISchoolFunction funcImpl, ISchoolPage pageImpl, String commandName, CommandArgument commandArgs) {
		this.actionName = "function";
		this.mFuncImpl = funcImpl;
		this.mPageImpl = pageImpl;
		this.commandName = commandName;
		this.commandArgs = commandArgs;
	}
	
	@Override
	public void execute() {
		Log.d("ischool_dev", "ischool function execute: commandName=" + commandName + ", commandArgs=(" + commandArgs + ")");

		// The raw argument string is attached under the key args, and the event id is the command
		// name prefixed with function_, so the close command is recorded as function_close.
		Map<String, String> map = new HashMap<String, String>();
		map.put("args", commandArgs.toString());
		MobclickAgent.onEventObject(App.getAppContext(), "function_" + commandName, map);

		// Names are compared ignoring case, so GETCOMMANDS also matches this branch, and the first
		// matching branch wins.
		if (commandName.equalsIgnoreCase("getCommands")) {
			JSONArray jsonArr = new JSONArray();
			for(CommandInfo cmd : mFunctionInfos) {
				JSONObject jsonObj = new JSONObject();
				JSONObjectExtensions.putOpt(jsonObj, "cmdName", cmd.commandName);
				JSONObjectExtensions.putOpt(jsonObj, "cmdVer", cmd.commandVersion);
				jsonArr.put(jsonObj);
			}
			// Code 0 with a null message marks success. The list is stored under the key list as
			// objects holding cmdName and cmdVer.
			FunctionResult result = new FunctionResult(0, null);
			result.setArg("list", jsonArr);
			invokeFunctionResult(commandArgs.getCmdSeq(), result);
		} else if (commandName.equalsIgnoreCase("getPages")) {
			// Page names come from mPageImpl at call time rather than from a fixed table, and are
			// reported as pageName and pageVer.
			CommandInfo[] pageInfos = this.mPageImpl.getPages();
			JSONArray jsonArr = new JSONArray();
			for(CommandInfo cmd : pageInfos) {
				JSONObject jsonObj = new JSONObject();
				JSONObjectExtensions.putOpt(jsonObj, "pageName", cmd.commandName);
				JSONObjectExtensions.putOpt(jsonObj, "pageVer", cmd.commandVersion);
				jsonArr.put(jsonObj);
			}
			FunctionResult result = new FunctionResult(0, null);
			result.setArg("list", jsonArr);
			invokeFunctionResult(commandArgs.getCmdSeq(), result);
		} else if (commandName.equalsIgnoreCase("setTitleBarVisible")) {
			Boolean isVisible = commandArgs.getArg("isVisible", false);
			mFuncImpl.setTitleBarVisible(commandArgs.getCmdSeq(), isVisible, this);
		} else if (commandName.equalsIgnoreCase("close")) {
			mFuncImpl.close(commandArgs.getCmdSeq());
		} else if (commandName.equalsIgnoreCase("publishTopic")) {
			String activityId = commandArgs.getArg("activityId", "");
			String title = commandArgs.getArg("title", "");
			String content = commandArgs.getArg("content", "");
			Integer topicType = commandArgs.getArg("topicType", 4);
			Integer shouldImg = commandArgs.getArg("shouldImg", 0);
			mFuncImpl.publishTopic(commandArgs.getCmdSeq(), activityId, title, content, topicType, shouldImg, this);
		} else if (commandName.equalsIgnoreCase("setWebViewSize")) {
			// WRAP_CONTENT is Android's -2 constant, so a dimension the page leaves out falls back
			// to letting the view size itself.
			Integer width = commandArgs.getArg("width", LayoutParams.WRAP_CONTENT);
			Integer height = commandArgs.getArg("height", LayoutParams.WRAP_CONTENT);
			mFuncImpl.setWebViewSize(commandArgs.getCmdSeq(), width, height, this);
		} else if (commandName.equalsIgnoreCase("open")) {
			String uri = commandArgs.getArg("uri", "");
			// Only absolute http or https links open through mFuncImpl. School-page URIs are run
			// by a fresh parser and get no reply here, and any other URI gets error code 1 naming
			// it.
			if(uri.startsWith("http://") || uri.startsWith("https://")) {
				mFuncImpl.open(commandArgs.getCmdSeq(), uri, this);
			} else if(ISchoolUtil.isSchoolPage(uri)) {
				ISchoolParser p = ISchoolParser.Factory.newInstance();
				p.execute(uri);
			} else {
				FunctionResult result = new FunctionResult(1, "不支持的uri: "+uri);
				invokeFunctionResult(commandArgs.getCmdSeq(), result);
			}
		} else if (commandName.equalsIgnoreCase("installApp")) {
			String url = commandArgs.getArg("url", "");
			mFuncImpl.installApp(commandArgs.getCmdSeq(), url, this);
		} else if (commandName.equalsIgnoreCase("submitPayOrder")) {
			int channelId = commandArgs.getArg("channelId", 1);
			// channelParams arrives as a single query-style string and is split into a map by
			// urlParamsToMap. channelId falls back to 1.
			Map<String, String> channelParams = ISchoolUtil.urlParamsToMap(commandArgs.getArg("channelParams", ""));
			mFuncImpl.submitPayOrder(commandArgs.getCmdSeq(), channelId, channelParams, this);
		} else if (commandName.equalsIgnoreCase("scanGraphicCode")) {
			mFuncImpl.scanGraphicCode(commandArgs.getCmdSeq(), this);
		} else if (commandName.equalsIgnoreCase("getSelfInfo")) {
			mFuncImpl.getSelfInfo(commandArgs.getCmdSeq(), this);
		} else if (commandName.equalsIgnoreCase("shareToMM")) {
			int toType = commandArgs.getArg("toType", 1);
			int shareType = commandArgs.getArg("shareType", 1);
			String text = commandArgs.getArg("text", "");
			String url = commandArgs.getArg("url", "");
			String title = commandArgs.getArg("title", "");
			String desc = commandArgs.getArg("desc", "");
			String imgData = commandArgs.getArg("imgData", "");
			// The body text depends on shareType. With shareType 2 the text argument is sent, and
			// with any other value desc is sent instead, so shareType 1 sends desc and ignores
			// text.
			mFuncImpl.shareToMM(commandArgs.getCmdSeq(), toType, shareType, shareType == 2 ? text : desc, url, title, imgData, null, this);
		} else if (commandName.equalsIgnoreCase("getDeviceId")) {
			mFuncImpl.getDeviceId(commandArgs.getCmdSeq(), this);
		} else if (commandName.equalsIgnoreCase("shareToCircle")) {
			String uri = commandArgs.getArg("uri", "");
			String title = commandArgs.getArg("title", "");
			String desc = commandArgs.getArg("desc", "");
			String imgData = commandArgs.getArg("imgData", "");
			int type = commandArgs.getArg("type", 0);
			long id = commandArgs.getArg("id", 0);
			mFuncImpl.shareToCircle(commandArgs.getCmdSeq(), uri, title, desc, imgData, type, id, this);
		} else if (commandName.equalsIgnoreCase("playMicrCourseVideo")) {
			String uri = commandArgs.getArg("uri", "");
			mFuncImpl.playLiveVideo(commandArgs.getCmdSeq(), uri, this);
		} else if (commandName.equalsIgnoreCase("recVideo")) {
			int maxDuration = commandArgs.getArg("maxDuration", 30);
			mFuncImpl.recVideo(commandArgs.getCmdSeq(), maxDuration, this);
		} else if (commandName.equalsIgnoreCase("capturePic")) {
			mFuncImpl.capturePic(commandArgs.getCmdSeq(), this);
		} else if (commandName.equalsIgnoreCase("selectPic")) {
			int maxCounter = commandArgs.getArg("maxCount", 9);
			mFuncImpl.selectPic(commandArgs.getCmdSeq(), maxCounter, this);
		} else if (commandName.equalsIgnoreCase("captureVideo")) {
			int maxCounter = commandArgs.getArg("maxDuration", 9);
			mFuncImpl.captureVideo(commandArgs.getCmdSeq(), maxCounter, this);
		} else if (commandName.equalsIgnoreCase("selectVideo")) {
			mFuncImpl.selectVideo(commandArgs.getCmdSeq(), this);
		} else if (commandName.equalsIgnoreCase("recordVoice")) {
			int maxCounter = commandArgs.getArg("type", 0);
			mFuncImpl.recordVoice(commandArgs.getCmdSeq(), maxCounter, this);
		} else if (commandName.equalsIgnoreCase("bindTV")) {
			String code = commandArgs.getArg("token", "");
			mFuncImpl.bindTv(commandArgs.getCmdSeq(), code, this);
		} else if (commandName.equalsIgnoreCase("chooseChild")) {
			// The fallback uid of -1 is passed on when the page names no child.
			long childUid = commandArgs.getArg("uid", -1);
			mFuncImpl.chooseChild(commandArgs.getCmdSeq(), childUid, this);
		} else if (commandName.equalsIgnoreCase("getCurrentGroupId")) {
			mFuncImpl.chooseGroup(commandArgs.getCmdSeq(), this);
		}else if (commandName.equalsIgnoreCase("cmh-getSSOToken")) {
			mFuncImpl.getSSOToken(commandArgs.getCmdSeq(), this);
		} else if (commandName.equalsIgnoreCase("getCurrentSchoolId")) {
			mFuncImpl.chooseSchool(commandArgs.getCmdSeq(), this);
		} else if (commandName.equalsIgnoreCase("setTitleBarVisibleV2")) {
			Boolean isVisible = commandArgs.getArg("isVisible", false);
			mFuncImpl.setTitleBarVisibleV2(commandArgs.getCmdSeq(), isVisible, this);
		} else if (commandName.equalsIgnoreCase("playVOB")) {
			String uri = commandArgs.getArg("url", "");
			mFuncImpl.playVOB(commandArgs.getCmdSeq(), uri, this);
		} else {
			// Code 3 marks an unknown command name, which keeps it distinct from code 1, used for
			// an unsupported open URI.
			FunctionResult result = new FunctionResult(3, "不支持的commandName: "+commandName);
			invokeFunctionResult(commandArgs.getCmdSeq(), result);
		}
	}
	
	/**
	 * Does nothing when mFuncImpl is null. The result text is inserted as raw script, so a command
	 * with sequence 7 produces onShouxinerSchemeCallback(7,<result text>).
	 */
	private void invokeFunctionResult(String cmdSeq, FunctionResult result) {
		if(mFuncImpl != null) {
			String resultContent = "";
			if(result != null) {
				resultContent = result.getTextResults();
			}
			String content = "onShouxinerSchemeCallback("+toJsArgument(cmdSeq)+","+ resultContent + ")";
			// An exception from execJavascript is printed and swallowed, so it never propagates
			// into execute or onComplete.
			try {
				mFuncImpl.execJavascript(content);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static String toJsArgument(String value) {
		// Integer strings such as 42 or -5 are emitted bare as JS numbers, and null becomes the
		// literal null. Anything else, such as a1, is JSON-quoted to "a1" so the script receives a
		// valid string.
		if (value == null || value.matches("-?\\d+")) {
			return String.valueOf(value);
		}
		return JSONObject.quote(value);
	}

	@Override
	public void onComplete(FunctionResult results) {
		// mFuncImpl calls this back for commands it completes asynchronously. The reply reuses the
		// sequence id of the command this action was built with, so each FunctionAction answers a
		// single request.
		if(commandArgs != null) {
			invokeFunctionResult(commandArgs.getCmdSeq(), results);
		}
	}
}
