/*
 * Builds an in-memory catalogue of sheet-music entries once, in the constructor, and answers
 * queries over it. Each ScoreInfo object is held twice: in a per-instrument list inside the map
 * and in one flat list that keeps insertion order. Lookups by instrument read the map. Difficulty,
 * keyword, downloaded and favorite queries scan the flat list. Favorite and download updates
 * change the shared ScoreInfo objects in place, so both views see the change.
 */
package com.alsanex.music;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 乐谱库 - 分类管理和内置资源
 */
public class ScoreLibrary {
    
    // 乐谱分类
    public enum Instrument {
        PIANO("钢琴", "🎹"),
        VIOLIN("小提琴", "🎻"),
        CELLO("大提琴", "🎻"),
        GUITAR("吉他", "🎸"),
        VOCAL("声乐", "🎤"),
        FLUTE("长笛", "🎵"),
        TRUMPET("小号", "🎺"),
        DRUMS("打击乐", "🥁");
        
        /**
         * This public field does not replace Enum.name(); that method still returns the constant
         * identifier such as PIANO, while this field holds the display label.
         */
        public final String name;
        public final String emoji;
        
        Instrument(String name, String emoji) {
            this.name = name;
            this.emoji = emoji;
        }
    }
    
    // 乐谱难度
    public enum Difficulty {
        /**
         * Constant order matters: the flute and exam-level code picks a difficulty by
         * Difficulty.values() index, so ordinal 0 is BEGINNER and 4 is EXPERT, and level is always
         * ordinal plus one.
         */
        BEGINNER("初级", 1),
        ELEMENTARY("入门", 2),
        INTERMEDIATE("中级", 3),
        ADVANCED("高级", 4),
        EXPERT("专家", 5);
        
        public final String name;
        public final int level;
        
        Difficulty(String name, int level) {
            this.name = name;
            this.level = level;
        }
    }
    
    // 乐谱信息
    public static class ScoreInfo {
        /**
         * The favorite and download methods act on the first entry in allScores whose id equals
         * their argument; the built-in ids are all distinct.
         */
        public String id;
        public String title;
        public String composer;
        public String period;       // 时期
        public Instrument instrument;
        public Difficulty difficulty;
        /**
         * Stays null unless set after construction; v1 to v4 and the vocal and guitar entries keep
         * null.
         */
        public String filePath;     // 谱文件路径
        public int bpm;             // 建议演奏速度
        public boolean isDownloaded;
        public boolean isFavorite;
        
        /**
         * Sets defaults that the catalogue code overrides per entry: empty period, 120 bpm, not
         * downloaded, not a favorite.
         */
        public ScoreInfo(String id, String title, String composer, Instrument instrument, Difficulty difficulty) {
            this.id = id;
            this.title = title;
            this.composer = composer;
            this.instrument = instrument;
            this.difficulty = difficulty;
            this.period = "";
            this.bpm = 120;
            this.isDownloaded = false;
            this.isFavorite = false;
        }
    }
    
    /**
     * Values are the same list objects the per-instrument queries return; CELLO, TRUMPET and DRUMS
     * get no key.
     */
    private Map<Instrument, List<ScoreInfo>> library;
    /**
     * Flat view in insertion order, with 99 entries after construction: piano 29, violin 20, flute
     * 45, vocal 3, guitar 2.
     */
    private List<ScoreInfo> allScores;
    
    public ScoreLibrary() {
        library = new HashMap<>();
        allScores = new ArrayList<>();
        // Must run after both collections exist, since it fills them.
        initLibrary();
    }
    
    /**
     * Each section builds its entries, then registers them in the map and in allScores. addAll
     * copies a list's contents at that moment, so entries appended to the same list later must
     * also be added to allScores separately.
     */
    private void initLibrary() {
        // ==================== 钢琴曲库 ====================
        List<ScoreInfo> pianoScores = new ArrayList<>();
        pianoScores.add(new ScoreInfo("p1", "小星星变奏曲", "莫扎特", Instrument.PIANO, Difficulty.BEGINNER));
        pianoScores.get(0).filePath = "scores/twinkle_twinkle.musicxml";
        // Only this first piano entry is marked downloaded; p2 to p5 keep the default false
        // although they have paths.
        pianoScores.get(0).isDownloaded = true;
        
        pianoScores.add(new ScoreInfo("p2", "致爱丽丝", "贝多芬", Instrument.PIANO, Difficulty.ELEMENTARY));
        pianoScores.get(1).filePath = "scores/fur_elise.musicxml";
        
        pianoScores.add(new ScoreInfo("p3", "土耳其进行曲", "莫扎特", Instrument.PIANO, Difficulty.INTERMEDIATE));
        pianoScores.get(2).filePath = "scores/turkish_march.musicxml";
        
        pianoScores.add(new ScoreInfo("p4", "月光奏鸣曲", "贝多芬", Instrument.PIANO, Difficulty.ADVANCED));
        pianoScores.get(3).filePath = "scores/moonlight.musicxml";
        
        pianoScores.add(new ScoreInfo("p5", "幻想即兴曲", "肖邦", Instrument.PIANO, Difficulty.EXPERT));
        pianoScores.get(4).filePath = "scores/fantaisie.musicxml";
        
        library.put(Instrument.PIANO, pianoScores);
        allScores.addAll(pianoScores);
        
        // ==================== 小提琴曲库 ====================
        List<ScoreInfo> violinScores = new ArrayList<>();
        violinScores.add(new ScoreInfo("v1", "小星星", "传统", Instrument.VIOLIN, Difficulty.BEGINNER));
        violinScores.add(new ScoreInfo("v2", "卡农", "帕赫贝尔", Instrument.VIOLIN, Difficulty.ELEMENTARY));
        violinScores.add(new ScoreInfo("v3", "春之歌", "维瓦尔第", Instrument.VIOLIN, Difficulty.INTERMEDIATE));
        violinScores.add(new ScoreInfo("v4", "沉思", "马斯涅", Instrument.VIOLIN, Difficulty.ADVANCED));
        
        // 霍曼小提琴练习（16首）
        String[] huomanTitles = {
            "霍曼练习 1（开篇）", "霍曼练习 2", "霍曼练习 3", "霍曼练习 4",
            "霍曼练习 5", "霍曼练习 6", "霍曼练习 7（复杂节奏）", "霍曼练习 8",
            "霍曼练习 9", "霍曼练习 10", "霍曼练习 11", "霍曼练习 12",
            "霍曼练习 13", "霍曼练习 14", "霍曼练习 15", "霍曼练习 16"
        };
        String[] huomanFiles = {
            "scores/huoman/page_008.musicxml", "scores/huoman/page_010.musicxml",
            "scores/huoman/page_012.musicxml", "scores/huoman/page_015.musicxml",
            "scores/huoman/page_018.musicxml", "scores/huoman/page_019.musicxml",
            "scores/huoman/page_020.musicxml", "scores/huoman/page_022.musicxml",
            "scores/huoman/page_023.musicxml", "scores/huoman/page_026.musicxml",
            "scores/huoman/page_027.musicxml", "scores/huoman/page_033.musicxml",
            "scores/huoman/page_034.musicxml", "scores/huoman/page_038.musicxml",
            "scores/huoman/page_043.musicxml", "scores/huoman/page_044.musicxml"
        };
        // Creates ids hu_1 to hu_16. The length check stops early if the path array is shorter,
        // and titles and paths pair by index.
        for (int i = 0; i < 16 && i < huomanFiles.length; i++) {
            ScoreInfo info = new ScoreInfo("hu_" + (i + 1), huomanTitles[i], "霍曼", Instrument.VIOLIN, Difficulty.BEGINNER);
            info.filePath = huomanFiles[i];
            info.isDownloaded = true;
            info.bpm = 80;
            violinScores.add(info);
        }
        
        library.put(Instrument.VIOLIN, violinScores);
        allScores.addAll(violinScores);
        
        // ==================== 长笛曲库（考级）====================
        List<ScoreInfo> fluteScores = new ArrayList<>();
        String[] fluteLevels = {"1级", "2级", "3级", "4级", "5级", "6级", "7级"};
        int[] fluteSoloPages = {16, 15, 16, 20, 20, 23, 28}; // 各级独奏谱页数，用于生成练习条目

        // Adds a solo and an accompaniment entry per grade, each put into allScores immediately,
        // which is why no addAll for fluteScores follows.
        for (int i = 0; i < 7; i++) {
            String level = fluteLevels[i];

            // 1. 考级独奏曲
            ScoreInfo solo = new ScoreInfo(
                "fl_solo_" + (i + 1),
                "长笛" + level + "独奏曲",
                "考级曲目",
                Instrument.FLUTE,
                Difficulty.values()[Math.min(i, 4)]
            );
            // Page 01 of each grade's solo file backs the solo entry; the practice loop below
            // reuses the same name pattern for later pages.
            solo.filePath = "scores/flute/2026年长笛" + level + "独奏譜__01.musicxml";
            solo.isDownloaded = true;
            // Difficulty index is min(i, 4), so grades 1 to 5 map BEGINNER to EXPERT and grades 6
            // and 7 stay EXPERT. Tempo rises 10 per grade, from 80 for grade 1 to 140 for grade 7.
            solo.bpm = 80 + i * 10;
            fluteScores.add(solo);
            allScores.add(solo);

            // 2. 考级伴奏曲
            ScoreInfo accomp = new ScoreInfo(
                "fl_acc_" + (i + 1),
                "长笛" + level + "伴奏曲",
                "考级曲目",
                Instrument.FLUTE,
                Difficulty.values()[Math.min(i, 4)]
            );
            accomp.filePath = "scores/flute/2026年长笛" + level + "伴奏譜__01.musicxml";
            accomp.isDownloaded = true;
            // The accompaniment shares the solo's tempo as well as its difficulty.
            accomp.bpm = solo.bpm;
            fluteScores.add(accomp);
            allScores.add(accomp);
        }

        // 3. 练习条目：取独奏谱第2页起（最多到第10页）
        for (int i = 0; i < 7; i++) {
            String level = fluteLevels[i];
            // Every listed page count is at least 15, so this is 10 for each grade and p runs 2 to
            // 10.
            int practiceCount = Math.min(fluteSoloPages[i], 10);
            for (int p = 2; p <= practiceCount; p++) {
                // Pads to two digits to match the file names: p = 2 gives 02, while p = 10 gives
                // 10.
                String pageStr = p < 10 ? "0" + p : "" + p;
                // Grades 1 to 3 give 9 entries each and grade 4 gives 4, so there are 31 practice
                // entries in all. Each is BEGINNER with the default 120 bpm.
                if (i < 3 || (i == 3 && p <= 5)) {
                    // 1-3级全部列入，4级仅第2-5页，5-7级不列入
                    ScoreInfo practice = new ScoreInfo(
                        "fl_solo_" + (i + 1) + "_p" + p,
                        "长笛" + level + "练习" + p,
                        "考级曲目",
                        Instrument.FLUTE,
                        Difficulty.BEGINNER
                    );
                    practice.filePath = "scores/flute/2026年长笛" + level + "独奏譜__" + pageStr + ".musicxml";
                    practice.isDownloaded = true;
                    fluteScores.add(practice);
                    allScores.add(practice);
                }
            }
        }
        // Registered only now, because the entries are already in allScores.
        library.put(Instrument.FLUTE, fluteScores);
        
        // ==================== 钢琴扩展曲库（车尔尼/哈农/约翰·汤普森）====================
        // 车尔尼（8首）
        List<ScoreInfo> pianoExtras = new ArrayList<>();
        String[][] czernyData = {
            {"cz_599", "车尔尼Op.599 初步教程", "车尔尼", "scores/czerny/车尔尼钢琴初步教程Op599钢琴谱电子版111页_001.musicxml"},
            {"cz_849", "车尔尼Op.849 流畅练习曲", "车尔尼", "scores/czerny/车尔尼钢琴流畅练习曲OP849钢琴谱55页_01.musicxml"},
            {"cz_299", "车尔尼Op.299 快速练习曲", "车尔尼", "scores/czerny/车尔尼钢琴快速练习曲OP299102页_01.musicxml"},
            {"cz_139", "车尔尼Op.139 简易练习曲", "车尔尼", "scores/czerny/车尔尼钢琴简易练习曲OP139钢琴谱69页_01.musicxml"},
            {"cz_718", "车尔尼Op.718 左手练习曲", "车尔尼", "scores/czerny/车尔尼左手简易练习曲24首Op718钢琴谱电子版全本_01.musicxml"},
            {"cz_821", "车尔尼Op.821 八小节练习曲", "车尔尼", "scores/czerny/车尔尼160首八小节练习曲OP821钢琴谱75页_01.musicxml"},
            {"cz_261", "车尔尼Op.261 经过句练习曲", "车尔尼", "scores/czerny/车尔尼钢琴经过句练习曲OP261钢琴谱63页_01.musicxml"},
            {"cz_740", "车尔尼Op.740 高级练习曲", "车尔尼", "scores/czerny/车尔尼练习曲OP740钢琴谱179页_001.musicxml"},
        };
        // Paired by index with the czernyData rows; a shorter array here would make the loop
        // throw.
        Difficulty[] czernyDiffs = {
            Difficulty.BEGINNER, Difficulty.ELEMENTARY,
            Difficulty.INTERMEDIATE, Difficulty.BEGINNER, Difficulty.ELEMENTARY,
            Difficulty.ELEMENTARY, Difficulty.INTERMEDIATE, Difficulty.ADVANCED
        };
        for (int i = 0; i < czernyData.length; i++) {
            ScoreInfo si = new ScoreInfo(czernyData[i][0], czernyData[i][1], czernyData[i][2], Instrument.PIANO, czernyDiffs[i]);
            si.filePath = czernyData[i][3];
            si.isDownloaded = true;
            si.bpm = 100;
            pianoExtras.add(si);
        }
        
        // 哈农（1首）
        ScoreInfo hanon = new ScoreInfo("hanon", "哈农钢琴练指法", "哈农", Instrument.PIANO, Difficulty.BEGINNER);
        hanon.filePath = "scores/hanon/hanon_01.musicxml";
        hanon.isDownloaded = true;
        hanon.bpm = 80;
        pianoExtras.add(hanon);
        
        // 约翰·汤普森（8本）
        String[] xiaotangTitles = {
            "约翰汤普森简易钢琴教程1", "约翰汤普森简易钢琴教程2", "约翰汤普森简易钢琴教程3",
            "约翰汤普森简易钢琴教程4", "约翰汤普森简易钢琴教程5", "约翰汤普森简易钢琴教程6",
            "约翰汤普森简易钢琴教程7", "约翰汤普森简易钢琴教程8"
        };
        String[] xiaotangFiles = {
            "scores/xiaotang/约翰汤普森简易钢琴教程12015上海音乐出版社_01.musicxml",
            "scores/xiaotang/约翰汤普森简易钢琴教程22017上海音乐出版社_01.musicxml",
            "scores/xiaotang/约翰汤普森简易钢琴教程32015上海音乐出版社_01.musicxml",
            "scores/xiaotang/约翰汤普森简易钢琴教程42015上海音乐出版社_01.musicxml",
            "scores/xiaotang/约翰汤普森简易钢琴教程52015上海音乐出版社_01.musicxml",
            "scores/xiaotang/约翰汤普森简易钢琴教程62005上海音乐出版社_01.musicxml",
            "scores/xiaotang/约翰汤普森简易钢琴教程72005上海音乐出版社_01.musicxml",
            "scores/xiaotang/约翰汤普森简易钢琴教程82005上海音乐出版社_01.musicxml"
        };
        // Tempo climbs 5 per book, from 80 for book 1 to 115 for book 8; every book is BEGINNER.
        for (int i = 0; i < 8; i++) {
            ScoreInfo si = new ScoreInfo("xt_" + (i + 1), xiaotangTitles[i], "约翰·汤普森", Instrument.PIANO, Difficulty.BEGINNER);
            si.filePath = xiaotangFiles[i];
            si.isDownloaded = true;
            si.bpm = 80 + i * 5;
            pianoExtras.add(si);
        }
        
        // 将钢琴扩展并入主钢琴列表
        library.get(Instrument.PIANO).addAll(pianoExtras);
        allScores.addAll(pianoExtras);
        
        // ==================== 中央音乐学院考级钢琴（7个级别）====================
        String[] ccomLevels = {"1-3级", "4-5级", "6级", "7级", "8级", "9级", "10级"};
        for (int i = 0; i < ccomLevels.length; i++) {
            // Difficulty index is min(i*2/3 + 1, 4) with integer division. i = 0 and 1 give
            // ELEMENTARY, 2 gives INTERMEDIATE, 3 and 4 give ADVANCED, and 5 and 6 give EXPERT (i
            // = 6 computes 5, capped to 4).
            ScoreInfo ccom = new ScoreInfo(
                "ccom_" + (i + 1),
                "中央音乐学院钢琴考级" + ccomLevels[i],
                "考级曲目",
                Instrument.PIANO,
                Difficulty.values()[Math.min((i * 2 / 3) + 1, 4)]
            );
            ccom.filePath = "scores/ccom/中" + ccomLevels[i] + "__001.musicxml";
            ccom.isDownloaded = true;
            ccom.bpm = 90 + i * 5;
            // Appended to the shared piano list and to allScores in the same pass, so both views
            // stay consistent.
            library.get(Instrument.PIANO).add(ccom);
            allScores.add(ccom);
        }
        
        // ==================== 声乐曲库 ====================
        List<ScoreInfo> vocalScores = new ArrayList<>();
        // Vocal and guitar entries keep every constructor default, including a null file path and
        // not downloaded.
        vocalScores.add(new ScoreInfo("vo1", "欢乐颂", "贝多芬", Instrument.VOCAL, Difficulty.BEGINNER));
        vocalScores.add(new ScoreInfo("vo2", "送别", "李叔同", Instrument.VOCAL, Difficulty.ELEMENTARY));
        vocalScores.add(new ScoreInfo("vo3", "茉莉花", "传统", Instrument.VOCAL, Difficulty.INTERMEDIATE));
        library.put(Instrument.VOCAL, vocalScores);
        allScores.addAll(vocalScores);
        
        // ==================== 吉他曲库 ====================
        List<ScoreInfo> guitarScores = new ArrayList<>();
        guitarScores.add(new ScoreInfo("g1", "爱的罗曼史", "传统", Instrument.GUITAR, Difficulty.ELEMENTARY));
        guitarScores.add(new ScoreInfo("g2", "阿尔罕布拉宫的回忆", "塔雷加", Instrument.GUITAR, Difficulty.EXPERT));
        library.put(Instrument.GUITAR, guitarScores);
        allScores.addAll(guitarScores);
    }
    
    /**
     * 按乐器分类获取乐谱
     */
    public List<ScoreInfo> getScoresByInstrument(Instrument instrument) {
        // Returns the map's own list when present, so a caller adding to it changes the instrument
        // view but not allScores. An instrument with no key gets a fresh empty list on each call.
        return library.getOrDefault(instrument, new ArrayList<>());
    }
    
    /**
     * 按难度获取乐谱
     */
    public List<ScoreInfo> getScoresByDifficulty(Difficulty difficulty) {
        // Scans allScores in insertion order, so piano extras appear after the flute entries; enum
        // identity makes == correct here.
        List<ScoreInfo> result = new ArrayList<>();
        for (ScoreInfo score : allScores) {
            if (score.difficulty == difficulty) {
                result.add(score);
            }
        }
        return result;
    }
    
    /**
     * 搜索乐谱
     */
    public List<ScoreInfo> searchScores(String keyword) {
        List<ScoreInfo> result = new ArrayList<>();
        // A null keyword throws here. An empty keyword matches every entry, because any string
        // contains the empty string. Lowercasing only affects letters with case, such as Op in the
        // Czerny titles.
        String lowerKeyword = keyword.toLowerCase();
        
        for (ScoreInfo score : allScores) {
            if (score.title.toLowerCase().contains(lowerKeyword) ||
                score.composer.toLowerCase().contains(lowerKeyword)) {
                result.add(score);
            }
        }
        
        return result;
    }
    
    /**
     * 获取所有乐器分类
     */
    public List<Instrument> getInstruments() {
        // Six categories in a fixed order. CELLO is listed with no entries, so its count is 0.
        // TRUMPET and DRUMS are not returned.
        List<Instrument> result = new ArrayList<>();
        result.add(Instrument.PIANO);
        result.add(Instrument.VIOLIN);
        result.add(Instrument.VOCAL);
        result.add(Instrument.GUITAR);
        result.add(Instrument.CELLO);
        result.add(Instrument.FLUTE);
        return result;
    }
    
    /**
     * 获取乐谱总数
     */
    public int getTotalCount() {
        // 99 after construction; no method here adds to allScores.
        return allScores.size();
    }
    
    /**
     * 获取某类别的乐谱数量
     */
    public int getCountByInstrument(Instrument instrument) {
        // Reads the map, not allScores, so CELLO gives 0 and PIANO gives 29.
        return getScoresByInstrument(instrument).size();
    }
    
    /**
     * 获取已下载的乐谱
     */
    public List<ScoreInfo> getDownloadedScores() {
        // After construction this holds p1 and every hu_, flute, Czerny, hanon, xt_ and ccom
        // entry. p2 to p5, v1 to v4, vocal and guitar are absent until marked.
        List<ScoreInfo> result = new ArrayList<>();
        for (ScoreInfo score : allScores) {
            if (score.isDownloaded) {
                result.add(score);
            }
        }
        return result;
    }
    
    /**
     * 收藏乐谱
     */
    public void addToFavorites(String scoreId) {
        // Stops at the first id match; an unknown or null id leaves everything unchanged.
        for (ScoreInfo score : allScores) {
            if (score.id.equals(scoreId)) {
                score.isFavorite = true;
                break;
            }
        }
    }
    
    /**
     * 取消收藏
     */
    public void removeFromFavorites(String scoreId) {
        // Mirrors addToFavorites; clearing an entry that was never a favorite has no effect.
        for (ScoreInfo score : allScores) {
            if (score.id.equals(scoreId)) {
                score.isFavorite = false;
                break;
            }
        }
    }
    
    /**
     * 获取收藏的乐谱
     */
    public List<ScoreInfo> getFavoriteScores() {
        // Empty after construction, since every entry starts with isFavorite false.
        List<ScoreInfo> result = new ArrayList<>();
        for (ScoreInfo score : allScores) {
            if (score.isFavorite) {
                result.add(score);
            }
        }
        return result;
    }
    
    /**
     * 标记已下载
     */
    public void markAsDownloaded(String scoreId, String filePath) {
        // Replaces the path even when one was already set, and an unknown id changes nothing.
        // Because the object is shared, the map's instrument list sees the update too.
        for (ScoreInfo score : allScores) {
            if (score.id.equals(scoreId)) {
                score.isDownloaded = true;
                score.filePath = filePath;
                break;
            }
        }
    }
}
