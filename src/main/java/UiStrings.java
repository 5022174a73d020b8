/**
 * Simplified Chinese interface text indexed by id, returned by PlatformNokiaChs.getText. It holds
 * menu and softkey labels and prompts, then an about text, a help text and a closing message. One
 * slot is null, so looking up that id returns null.
 */
public class UiStrings
{
    public static final String[] strings =
    {
        "选择",
        "返回",
        "开始",
        "退出",

        "清除",
        "选择",
        "关卡",
        "姓名：",
        "确定",
        "取消",

        "是",
        "否",
        "开",
        "关",
        "游戏开启中...",
        "选择关卡",
        "游戏开始",
        "最快记录",
        "设置",
        "帮助信息",
        "关于",
        "退出游戏",
        "声音设定",
        "继续游戏",
        "返回主菜单",
        "姓名：",
        "清除所有记录，确定吗？",
        "最快记录:",
        "打破纪录",

        null,
        "小强冒险系列之勇闯铁球阵\n版本 1.01\n(制作于 271003)\n由示例公司中国大陆地区独家发行\nDistributed by Sample Publisher Co.\n\nCopyright (c) 2003 Sample Developer\n版权所有，请勿复制",
        "小强要过关拿宝石，不过许多高高低低不断弹跳的铁球阻挡小强前进，你能帮助小强穿过这些铁球，顺利过关吗？共有50关等你来挑战。\n游戏详情请浏览 www.publisher.example网站\n\n游戏目的：小强必须取得关卡中所有宝石才能过关，但不能被掉落的铁球砸到，否则就得重来一次。\n\n游戏操作：按右键或６往右移动，按左键或４往左移动。\n\n客服电话：000-00000000\n\n客服Email:support@publisher.example",
        "恭喜你通过所有的关卡!"
    };
}
