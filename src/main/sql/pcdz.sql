-- pcdz: the province / city / district / zone database bundled as src/main/res/raw/pcdz.
-- db/PCDZAddressManager copies the raw file into the app's databases directory on first use
-- (again whenever its DB_VERSION changes) and queries it. Besides the places it holds the
-- city price ranges (rent_price) and the question/answer texts of 问答 (iwanty_question,
-- iwanty_answer), which the server refers to by id only.
--
-- Only the tables and columns the queries read are here. Android adds its android_metadata
-- table itself when openOrCreateDatabase opens the copy.
--
-- Conventions, as the code reads them:
--   name     names as the app compares them: cities without "市" (Data.getCity and CityKeeper
--            keep "北京", StringUtils.getCitySring strips "市"); the municipalities are
--            provinces named exactly 北京 / 上海 (SelectCityActivity), each with one city of
--            the same name; districts with their "区".
--   capital  the name's pinyin, lower case, no tones or spaces; groupByPinyin sorts and
--            labels by it.
--   child_cnt  the number of rows one level down (counted at the end of this file).
--   baidu_longitude / baidu_latitude  Baidu map coordinates times 100000 as integers
--            (SelectDistrictActivity divides by 100000.0).
--
-- Remake the raw file from this one (from the project root):
--   rm -f /tmp/pcdz && sqlite3 /tmp/pcdz < src/main/sql/pcdz.sql && cp /tmp/pcdz src/main/res/raw/pcdz
-- then raise PCDZAddressManager.DB_VERSION so installed apps copy it again.

CREATE TABLE province (
    id INTEGER PRIMARY KEY,
    name TEXT NOT NULL,
    capital TEXT NOT NULL,
    child_cnt INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE city (
    id INTEGER PRIMARY KEY,
    province_id INTEGER NOT NULL REFERENCES province(id),
    name TEXT NOT NULL,
    capital TEXT NOT NULL,
    child_cnt INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE district (
    id INTEGER PRIMARY KEY,
    city_id INTEGER NOT NULL REFERENCES city(id),
    name TEXT NOT NULL,
    capital TEXT NOT NULL,
    child_cnt INTEGER NOT NULL DEFAULT 0,
    baidu_longitude INTEGER NOT NULL,
    baidu_latitude INTEGER NOT NULL
);

-- zones: business areas (商圈) of a district
CREATE TABLE zone (
    id INTEGER PRIMARY KEY,
    district_id INTEGER NOT NULL REFERENCES district(id),
    name TEXT NOT NULL,
    capital TEXT NOT NULL,
    baidu_longitude INTEGER NOT NULL,
    baidu_latitude INTEGER NOT NULL
);

-- usual monthly rent of a room, yuan
CREATE TABLE rent_price (
    city_id INTEGER PRIMARY KEY REFERENCES city(id),
    price TEXT NOT NULL
);

-- description: the question as asked; item: the short label shown beside the answer
CREATE TABLE iwanty_question (
    id INTEGER PRIMARY KEY,
    description TEXT NOT NULL,
    item TEXT NOT NULL
);

-- answer choices; ids are unique over all questions (getAnswerById takes the id alone)
CREATE TABLE iwanty_answer (
    id INTEGER PRIMARY KEY,
    question_id INTEGER NOT NULL REFERENCES iwanty_question(id),
    description TEXT NOT NULL
);

CREATE INDEX city_province ON city(province_id);
CREATE INDEX district_city ON district(city_id);
CREATE INDEX zone_district ON zone(district_id);
CREATE INDEX answer_question ON iwanty_answer(question_id);

-- provinces ----------------------------------------------------------------------------------

INSERT INTO province (id, name, capital) VALUES (1, '北京', 'beijing');
INSERT INTO province (id, name, capital) VALUES (2, '上海', 'shanghai');
INSERT INTO province (id, name, capital) VALUES (3, '广东', 'guangdong');
INSERT INTO province (id, name, capital) VALUES (4, '浙江', 'zhejiang');

-- cities -------------------------------------------------------------------------------------

INSERT INTO city (id, province_id, name, capital) VALUES (1, 1, '北京', 'beijing');
INSERT INTO city (id, province_id, name, capital) VALUES (2, 2, '上海', 'shanghai');
INSERT INTO city (id, province_id, name, capital) VALUES (3, 3, '广州', 'guangzhou');
INSERT INTO city (id, province_id, name, capital) VALUES (4, 3, '深圳', 'shenzhen');
INSERT INTO city (id, province_id, name, capital) VALUES (5, 3, '汕头', 'shantou');
INSERT INTO city (id, province_id, name, capital) VALUES (6, 4, '杭州', 'hangzhou');
INSERT INTO city (id, province_id, name, capital) VALUES (7, 4, '宁波', 'ningbo');

-- districts ----------------------------------------------------------------------------------

INSERT INTO district (id, city_id, name, capital, baidu_longitude, baidu_latitude) VALUES
    -- 北京
    (1, 1, '东城区', 'dongchengqu', 11642260, 3993470),
    (2, 1, '西城区', 'xichengqu', 11637270, 3991830),
    (3, 1, '朝阳区', 'chaoyangqu', 11644970, 3992760),
    (4, 1, '海淀区', 'haidianqu', 11630470, 3996590),
    (5, 1, '丰台区', 'fengtaiqu', 11629300, 3986460),
    (6, 1, '通州区', 'tongzhouqu', 11666300, 3991550),
    -- 上海
    (7, 2, '黄浦区', 'huangpuqu', 12149050, 3123720),
    (8, 2, '徐汇区', 'xuhuiqu', 12144370, 3119440),
    (9, 2, '长宁区', 'changningqu', 12143060, 3122640),
    (10, 2, '静安区', 'jinganqu', 12145460, 3123540),
    (11, 2, '浦东新区', 'pudongxinqu', 12155050, 3122740),
    (12, 2, '杨浦区', 'yangpuqu', 12153250, 3126530),
    -- 广州
    (13, 3, '天河区', 'tianhequ', 11336750, 2313130),
    (14, 3, '越秀区', 'yuexiuqu', 11327350, 2313540),
    (15, 3, '海珠区', 'haizhuqu', 11332450, 2309030),
    (16, 3, '番禺区', 'panyuqu', 11339050, 2294330),
    (17, 3, '白云区', 'baiyunqu', 11327950, 2316430),
    -- 深圳
    (18, 4, '福田区', 'futianqu', 11406150, 2252830),
    (19, 4, '罗湖区', 'luohuqu', 11413750, 2255430),
    (20, 4, '南山区', 'nanshanqu', 11393650, 2253930),
    (21, 4, '宝安区', 'baoanqu', 11388950, 2256130),
    (22, 4, '龙岗区', 'longgangqu', 11425350, 2272630),
    -- 汕头
    (23, 5, '金平区', 'jinpingqu', 11670950, 2337330),
    (24, 5, '龙湖区', 'longhuqu', 11672250, 2337830),
    -- 杭州
    (25, 6, '上城区', 'shangchengqu', 12017550, 3024830),
    (26, 6, '西湖区', 'xihuqu', 12013650, 3026530),
    (27, 6, '拱墅区', 'gongshuqu', 12014850, 3032530),
    (28, 6, '滨江区', 'binjiangqu', 12021850, 3021430),
    (29, 6, '余杭区', 'yuhangqu', 12030650, 3042730),
    -- 宁波
    (30, 7, '海曙区', 'haishuqu', 12155750, 2986530),
    (31, 7, '江北区', 'jiangbeiqu', 12156150, 2989330),
    (32, 7, '鄞州区', 'yinzhouqu', 12155450, 2982330),
    (33, 7, '北仑区', 'beilunqu', 12185050, 2990530);

-- zones --------------------------------------------------------------------------------------

INSERT INTO zone (id, district_id, name, capital, baidu_longitude, baidu_latitude) VALUES
    -- 北京 东城区
    (1, 1, '东直门', 'dongzhimen', 11644060, 3994670),
    (2, 1, '王府井', 'wangfujing', 11641690, 3992040),
    (3, 1, '崇文门', 'chongwenmen', 11642350, 3990740),
    -- 北京 西城区
    (4, 2, '西单', 'xidan', 11638090, 3991370),
    (5, 2, '金融街', 'jinrongjie', 11636660, 3992270),
    (6, 2, '德胜门', 'deshengmen', 11638690, 3995400),
    -- 北京 朝阳区
    (7, 3, '望京', 'wangjing', 11647660, 4000230),
    (8, 3, '国贸', 'guomao', 11646670, 3991550),
    (9, 3, '三里屯', 'sanlitun', 11646150, 3994220),
    (10, 3, '双井', 'shuangjing', 11646760, 3990030),
    -- 北京 海淀区
    (11, 4, '中关村', 'zhongguancun', 11632260, 3999050),
    (12, 4, '五道口', 'wudaokou', 11634470, 3999960),
    (13, 4, '公主坟', 'gongzhufen', 11631660, 3991340),
    -- 北京 丰台区
    (14, 5, '丽泽', 'lize', 11632050, 3987240),
    (15, 5, '方庄', 'fangzhuang', 11643750, 3987230),
    -- 北京 通州区
    (16, 6, '梨园', 'liyuan', 11667350, 3988940),
    (17, 6, '北苑', 'beiyuan', 11664450, 3991310),
    -- 上海 黄浦区
    (18, 7, '人民广场', 'renminguangchang', 12148150, 3123830),
    (19, 7, '打浦桥', 'dapuqiao', 12147550, 3121140),
    (20, 7, '老西门', 'laoximen', 12149050, 3122440),
    -- 上海 徐汇区
    (21, 8, '徐家汇', 'xujiahui', 12144360, 3120150),
    (22, 8, '漕河泾', 'caohejing', 12140460, 3117640),
    (23, 8, '田林', 'tianlin', 12142660, 3118150),
    -- 上海 长宁区
    (24, 9, '中山公园', 'zhongshangongyuan', 12142460, 3122650),
    (25, 9, '古北', 'gubei', 12140750, 3120240),
    (26, 9, '虹桥', 'hongqiao', 12141660, 3120640),
    -- 上海 静安区
    (27, 10, '静安寺', 'jingansi', 12145160, 3123040),
    (28, 10, '南京西路', 'nanjingxilu', 12146450, 3123640),
    (29, 10, '大宁', 'daning', 12146050, 3128540),
    -- 上海 浦东新区
    (30, 11, '陆家嘴', 'lujiazui', 12150850, 3124430),
    (31, 11, '张江', 'zhangjiang', 12159660, 3121040),
    (32, 11, '世纪公园', 'shijigongyuan', 12155760, 3122230),
    (33, 11, '金桥', 'jinqiao', 12160660, 3126840),
    -- 上海 杨浦区
    (34, 12, '五角场', 'wujiaochang', 12152050, 3130530),
    (35, 12, '控江路', 'kongjianglu', 12153050, 3127640),
    -- 广州 天河区
    (36, 13, '珠江新城', 'zhujiangxincheng', 11333150, 2312530),
    (37, 13, '岗顶', 'gangding', 11334450, 2314130),
    (38, 13, '天河北', 'tianhebei', 11333450, 2315130),
    -- 广州 越秀区
    (39, 14, '北京路', 'beijinglu', 11327650, 2313230),
    (40, 14, '东山口', 'dongshankou', 11330350, 2313530),
    -- 广州 海珠区
    (41, 15, '江南西', 'jiangnanxi', 11327750, 2310530),
    (42, 15, '客村', 'kecun', 11332750, 2310130),
    -- 广州 番禺区
    (43, 16, '市桥', 'shiqiao', 11337050, 2295130),
    (44, 16, '大石', 'dashi', 11331650, 2302030),
    -- 广州 白云区
    (45, 17, '同和', 'tonghe', 11333950, 2320130),
    (46, 17, '三元里', 'sanyuanli', 11326850, 2316230),
    -- 深圳 福田区
    (47, 18, '车公庙', 'chegongmiao', 11403150, 2254130),
    (48, 18, '华强北', 'huaqiangbei', 11409150, 2255130),
    (49, 18, '梅林', 'meilin', 11406150, 2257630),
    -- 深圳 罗湖区
    (50, 19, '东门', 'dongmen', 11412650, 2255330),
    (51, 19, '国贸', 'guomao', 11412450, 2254530),
    -- 深圳 南山区
    (52, 20, '科技园', 'kejiyuan', 11395650, 2254630),
    (53, 20, '蛇口', 'shekou', 11392150, 2249130),
    (54, 20, '后海', 'houhai', 11394650, 2252630),
    -- 深圳 宝安区
    (55, 21, '西乡', 'xixiang', 11387650, 2258630),
    (56, 21, '宝安中心', 'baoanzhongxin', 11389150, 2256130),
    -- 深圳 龙岗区
    (57, 22, '布吉', 'buji', 11412650, 2260630),
    (58, 22, '坂田', 'bantian', 11406650, 2263630),
    -- 汕头 金平区
    (59, 23, '小公园', 'xiaogongyuan', 11668650, 2336230),
    -- 汕头 龙湖区
    (60, 24, '长平路', 'changpinglu', 11672150, 2338130),
    -- 杭州 上城区
    (61, 25, '湖滨', 'hubin', 12017150, 3026330),
    (62, 25, '南星桥', 'nanxingqiao', 12018350, 3022630),
    -- 杭州 西湖区
    (63, 26, '文三路', 'wensanlu', 12014150, 3028630),
    (64, 26, '黄龙', 'huanglong', 12015150, 3028130),
    (65, 26, '紫金港', 'zijingang', 12009150, 3030630),
    -- 杭州 拱墅区
    (66, 27, '武林', 'wulin', 12017150, 3028130),
    (67, 27, '大关', 'daguan', 12015650, 3031630),
    -- 杭州 滨江区
    (68, 28, '星光大道', 'xingguangdadao', 12021850, 3021430),
    (69, 28, '长河', 'changhe', 12019650, 3019630),
    -- 杭州 余杭区
    (70, 29, '未来科技城', 'weilaikejicheng', 12002650, 3029630),
    (71, 29, '良渚', 'liangzhu', 12005150, 3037630),
    -- 宁波 海曙区
    (72, 30, '天一广场', 'tianyiguangchang', 12156450, 2987630),
    (73, 30, '鼓楼', 'gulou', 12155450, 2988130),
    -- 宁波 江北区
    (74, 31, '老外滩', 'laowaitan', 12156650, 2988430),
    (75, 31, '洪塘', 'hongtang', 12152650, 2992630),
    -- 宁波 鄞州区
    (76, 32, '东部新城', 'dongbuxincheng', 12162650, 2987130),
    (77, 32, '万达广场', 'wandaguangchang', 12155450, 2981230),
    -- 宁波 北仑区
    (78, 33, '新碶', 'xinqi', 12186150, 2991130);

-- rent prices --------------------------------------------------------------------------------

INSERT INTO rent_price (city_id, price) VALUES
    (1, '2000-6000'),   -- 北京
    (2, '2000-6000'),   -- 上海
    (3, '1200-4000'),   -- 广州
    (4, '1500-5000'),   -- 深圳
    (5, '600-2000'),    -- 汕头
    (6, '1200-4000'),   -- 杭州
    (7, '1000-3000');   -- 宁波

-- questions and answers ----------------------------------------------------------------------

INSERT INTO iwanty_question (id, description, item) VALUES
    (1, '你介意室友在屋里抽烟吗？', '抽烟'),
    (2, '你一般几点睡觉？', '作息'),
    (3, '你能接受室友养宠物吗？', '宠物'),
    (4, '家务你希望怎么分担？', '家务'),
    (5, '你介意室友带朋友回来过夜吗？', '访客');

INSERT INTO iwanty_answer (id, question_id, description) VALUES
    (1, 1, '介意'),
    (2, 1, '不介意'),
    (3, 1, '只要开窗通风就行'),
    (4, 2, '11点以前'),
    (5, 2, '11点到1点'),
    (6, 2, '1点以后'),
    (7, 3, '可以'),
    (8, 3, '不可以'),
    (9, 3, '只接受猫'),
    (10, 4, '轮流打扫公共区域'),
    (11, 4, '各扫各的房间'),
    (12, 4, '一起请保洁平摊费用'),
    (13, 5, '介意'),
    (14, 5, '提前打招呼就行'),
    (15, 5, '不介意');

-- child counts -------------------------------------------------------------------------------

UPDATE province SET child_cnt = (SELECT COUNT(*) FROM city WHERE city.province_id = province.id);
UPDATE city SET child_cnt = (SELECT COUNT(*) FROM district WHERE district.city_id = city.id);
UPDATE district SET child_cnt = (SELECT COUNT(*) FROM zone WHERE zone.district_id = district.id);
