/*
 * Builds the game's fixed texts on demand: each load method fills one help array or one dialog
 * array. Every story scene pairs its lines with a speaker array of the same length, so entry i of
 * the speakers belongs to line i of the text. Loaded arrays stay until clear sets every field back
 * to null. Any field read before its load method has run is null.
 */
package sudoku;

/**
 * Holds the help pages and the story dialog lines with their speaker codes.
 */
public class MenuModel {

    /**
     * One entry per help page; there are four, and MenuTest turns through exactly four About pages
     * before wrapping to the first.
     */
    public String[] aboutText;
    public String[] introText;
    /**
     * Each text array below is read with the speaker array that follows it, index by index. Adding
     * or removing a line means changing both arrays, or every later line gets the wrong code.
     */
    public String[] openingText;
    public int[] openingSpeakers;
    public String[] stage1Text;
    public int[] stage1Speakers;
    public String[] stage1EndText;
    public int[] stage1EndSpeakers;
    public String[] stage2Text;
    public int[] stage2Speakers;
    public String[] stage2EndText;
    public int[] stage2EndSpeakers;
    public String[] stage3Text;
    public int[] stage3Speakers;
    public String[] stage3EndText;
    public int[] stage3EndSpeakers;
    public String[] stage4Text;
    public int[] stage4Speakers;
    public String[] stage4EndText;
    public int[] stage4EndSpeakers;
    public String[] stage5Text;
    public int[] stage5Speakers;
    public String[] stage5EndText;
    public int[] stage5EndSpeakers;
    public String[] finalText;
    public int[] finalSpeakers;
    public String[] endingText;
    public int[] endingSpeakers;

    /** Help pages: keys, rules, story mode, records. */
    public void loadAbout() {
        // Each page is one string; TextMenu wraps it to the screen width, so no line breaks are
        // needed here.
        aboutText = new String[] {
            "方向键移光标，1-9填数，*键写小笔记，#键回普通模式，清除键清空，左软键暂停",
            "规则：每一行、每一列和每个3x3宫都要填入1到9，不能重复。全部正确填满即过关。",
            "故事模式：每关可填的数字有上限，从4升到9，超过上限的已给数字会被标出。",
            "纪录：自由模式有五个难度，每个难度保存最快的五次成绩，并记下日期和时间。"
        };
    }

    /** Narration on a black screen before the opening. */
    public void loadIntro() {
        introText = new String[] {
            "很久以前，有个靠数字守护的王国。",
            "一天夜里，王宫里的魔法数字不见了。"
        };
    }

    /** Opening scene at the royal palace. */
    public void loadOpening() {
        openingText = new String[] {
            "猪大臣偷走了国王的魔法数字。",
            "他用数字谜题封住了所有道路。",
            "陛下，您找我来有什么事？",
            "小爱，王国的魔法数字被偷了！",
            "是谁这么大胆？",
            "就是我身边这个猪大臣干的！",
            "猪大臣哼了一声，转眼逃出了王宫。",
            "没有魔法数字，田里的庄稼都枯了。",
            "我会解谜，让我去把数字找回来！",
            "路上有五位守卫，各守一道谜题。",
            "老虎、兽人、蜘蛛、骑士和半人马。",
            "别担心，我一关一关地解开它们。",
            "拜托你了，小爱，一路小心！"
        };
        // Thirteen codes for the thirteen opening lines; a line and its code share an index.
        openingSpeakers = new int[] { 0, 0, 1, 2, 1, 2, 0, 2, 1, 2, 2, 1, 2 };
    }

    /** Before the tiger's puzzle. */
    public void loadStage1() {
        stage1Text = new String[] {
            "我是守林的老虎阿虎，站住！",
            "阿虎，请让我过去找魔法数字。",
            "先解开我的谜题，只能用1到4！"
        };
        // Stage 1's dialog states its digit limit, 1 to 4. Stages 2 to 5 raise it by one each, up
        // to 8, and the final puzzle uses 1 to 9, matching the rise from 4 to 9 that the help page
        // describes.
        stage1Speakers = new int[] { 3, 1, 3 };
    }

    /** After the tiger's puzzle. */
    public void loadStage1End() {
        stage1EndText = new String[] {
            "好厉害！猪大臣往山那边跑了。",
            "谢谢阿虎，我这就去追！"
        };
        stage1EndSpeakers = new int[] { 3, 1 };
    }

    /** Before the orc's puzzle. */
    public void loadStage2() {
        stage2Text = new String[] {
            "这座山是我的，小丫头回去吧！",
            "我只想过山，不想和你打架。",
            "那就解我的谜，数字最多到5。"
        };
        stage2Speakers = new int[] { 4, 1, 4 };
    }

    /** After the orc's puzzle. */
    public void loadStage2End() {
        stage2EndText = new String[] {
            "你赢了，前面的洞穴要小心。"
        };
        // A scene may be a single line; its speaker array then has one entry.
        stage2EndSpeakers = new int[] { 4 };
    }

    /** Before the spider queen's puzzle. */
    public void loadStage3() {
        stage3Text = new String[] {
            "嘻嘻，又一只小虫落进网里。",
            "我不是虫子，我要穿过这个洞。",
            "网上的谜题能用到6，解开再说。",
            "好，我一定能解开！"
        };
        stage3Speakers = new int[] { 5, 1, 5, 1 };
    }

    /** After the spider queen's puzzle. */
    public void loadStage3End() {
        stage3EndText = new String[] {
            "网被你解开了，真是聪明。",
            "猪大臣有没有来过这里？",
            "他往骑士的城堡去了。"
        };
        stage3EndSpeakers = new int[] { 5, 1, 5 };
    }

    /** Before the knight's puzzle. */
    public void loadStage4() {
        stage4Text = new String[] {
            "城门已被封住，谁也不能进。",
            "骑士先生，请帮我打开城门。",
            "城门的谜题用到7，试试看吧。"
        };
        stage4Speakers = new int[] { 6, 1, 6 };
    }

    /** After the knight's puzzle, with the donkey. */
    public void loadStage4End() {
        stage4EndText = new String[] {
            "城门开了，你比我想的更强。",
            "谢谢！可前面的路好远啊。",
            "嗯啊！我可以驮你一程！",
            "太好了，小驴子，我们出发！",
            "这头驴跑得快，祝你好运。"
        };
        // Five lines and five codes, the longest stage scene; inserting a line here means
        // inserting its code at the same position.
        stage4EndSpeakers = new int[] { 6, 1, 10, 1, 6 };
    }

    /** Before the centaur general's puzzle. */
    public void loadStage5() {
        stage5Text = new String[] {
            "我是草原的将军，止步！",
            "将军，猪大臣偷了王国的数字。",
            "证明你的智慧，数字用到8。"
        };
        stage5Speakers = new int[] { 7, 1, 7 };
    }

    /** After the centaur general's puzzle. */
    public void loadStage5End() {
        stage5EndText = new String[] {
            "猪大臣背后是魔王，去黑塔吧！"
        };
        stage5EndSpeakers = new int[] { 7 };
    }

    /** Before the devil's final puzzle. */
    public void loadFinal() {
        finalText = new String[] {
            "哈哈，小丫头竟然走到了这里。",
            "原来是你让猪大臣偷走数字！",
            "没错，魔法数字都归我了。",
            "快把数字还给国王！",
            "解开最后的谜题，1到9全都要用。",
            "无论多难，我都不会放弃。",
            "来吧，让我看看你的本事！"
        };
        // Lines and codes alternate between two speakers, seven entries each.
        finalSpeakers = new int[] { 8, 1, 8, 1, 8, 1, 8 };
    }

    /** Ending after the devil is beaten. */
    public void loadEnding() {
        endingText = new String[] {
            "魔王消失了，魔法数字回来了。",
            "小爱带着魔法数字回到王宫。",
            "小爱，谢谢你救了整个王国！",
            "大家一起帮忙，我才能做到。",
            "从此，王国又恢复了和平。"
        };
        // The ending starts with code 9 and uses codes 11 and 12, which no earlier scene uses.
        endingSpeakers = new int[] { 9, 12, 11, 1, 12 };
    }

    /** Drops all loaded texts and speakers. */
    public void clear() {
        // Every field goes back to null, so each load method must run again before its array is
        // read; until then the strings can be reclaimed.
        aboutText = null;
        introText = null;
        openingText = null;
        openingSpeakers = null;
        stage1Text = null;
        stage1Speakers = null;
        stage1EndText = null;
        stage1EndSpeakers = null;
        stage2Text = null;
        stage2Speakers = null;
        stage2EndText = null;
        stage2EndSpeakers = null;
        stage3Text = null;
        stage3Speakers = null;
        stage3EndText = null;
        stage3EndSpeakers = null;
        stage4Text = null;
        stage4Speakers = null;
        stage4EndText = null;
        stage4EndSpeakers = null;
        stage5Text = null;
        stage5Speakers = null;
        stage5EndText = null;
        stage5EndSpeakers = null;
        finalText = null;
        finalSpeakers = null;
        endingText = null;
        endingSpeakers = null;
    }
}
