/*
 * Turns an app scheme uri into an action and runs it. parse drops the function or page prefix,
 * splits the rest at the first '?' into a command name and a decoded query, and builds either a
 * FunctionAction, which also gets the parser's current function implementation, or a PageAction.
 * execute runs that action and ignores uris of other schemes.
 */
package com.welnoto.ischool.scheme;

/**
 * 解析并执行 App 的 scheme uri（见 ISchoolUtil）
 */
public interface ISchoolParser {
    /** 解析出功能或页面动作；不是 App 的 scheme 时返回 null */
    ISchoolActioin parse(String uri);

    /** 功能调用由谁来做（通常是发起调用的网页） */
    void setFunctionImpl(ISchoolFunction impl);

    void execute(String uri);

    final class Factory {
        public static ISchoolParser newInstance() {
            return new Parser();
        }
    }

    class Parser implements ISchoolParser {
        private ISchoolFunction mFunctionImpl;

        @Override
        public ISchoolActioin parse(String uri) {
            boolean function = ISchoolUtil.isSchoolFunction(uri);
            if (!function && !ISchoolUtil.isSchoolPage(uri)) {
                return null;
            }
            String rest = uri.substring((function ? ISchoolUtil.FUNCTION : ISchoolUtil.PAGE).length());
            int q = rest.indexOf('?');
            String name = q < 0 ? rest : rest.substring(0, q);
            CommandArgument args = new CommandArgument(ISchoolUtil.urlParamsToMap(q < 0 ? null : rest.substring(q + 1)));
            if (function) {
                return new FunctionAction(mFunctionImpl, ISchoolPage.Factory.getInstance(), name, args);
            }
            return new PageAction(name, args);
        }

        @Override
        public void setFunctionImpl(ISchoolFunction impl) {
            mFunctionImpl = impl;
        }

        @Override
        public void execute(String uri) {
            ISchoolActioin action = parse(uri);
            if (action != null) {
                action.execute();
            }
        }
    }
}
