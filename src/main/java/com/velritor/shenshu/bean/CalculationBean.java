/*
 * Derives a set of digit-sum numbers from a birth date that has been split into eight single
 * digits. The String constructor fills the year, month and day digit fields. Every getter
 * recomputes its result from those fields each time it is called, and nothing is cached, so the
 * fields must be set before any getter is used. getNullNum calls getTalentNum and getZodiacNum and
 * repeats the reductions of getLifeNum and getBirthNum inline, so a change to one reduction rule
 * has to be made in its copies too.
 */
package com.velritor.shenshu.bean;

import java.io.Serializable;

public class CalculationBean implements Serializable {

    public boolean isAnim = false;
    public String name;
    public String birthdt;
    /**
     * year1 through day2 each hold one digit from 0 to 9 when the String constructor sets them,
     * and getNullNum uses them directly as array indexes.
     */
    public int year1;
    public int year2;
    public int year3;
    public int year4;
    public int month1;
    public int month2;
    public int day1;
    public int day2;
    public String editId;

    public CalculationBean() {
    }

    /**
     * Reads single digits at positions 0–3, 5–6 and 8–9 and skips positions 4 and 7, so a form
     * like 1990-05-17 fits: year 1,9,9,0, month 0,5 and day 1,7. A shorter string, or a non-digit
     * at a read position, makes the constructor throw.
     */
    public CalculationBean(String birthdt) {
        this.birthdt = birthdt;
        this.year1 = Integer.parseInt(birthdt.substring(0, 1));
        this.year2 = Integer.parseInt(birthdt.substring(1, 2));
        this.year3 = Integer.parseInt(birthdt.substring(2, 3));
        this.year4 = Integer.parseInt(birthdt.substring(3, 4));
        this.month1 = Integer.parseInt(birthdt.substring(5, 6));
        this.month2 = Integer.parseInt(birthdt.substring(6, 7));
        this.day1 = Integer.parseInt(birthdt.substring(8, 9));
        this.day2 = Integer.parseInt(birthdt.substring(9, 10));
    }

    /**
     * 求生命数字
     * return String
     */
    public String getLifeNum() {
        // Sums the eight digits, giving 0 to 72. A single-digit sum is returned as it is. A sum
        // with two equal digits keeps the pair before a slash, so 22 gives 22/4, except that 11
        // gives a plain 2. Otherwise the two digits are added once or twice. For 1990-05-17 the
        // sum is 32, which reduces to 5.
        int lifeI = year1 + year2 + year3 + year4 + month1 + month2 + day1 + day2;
        String life;
        if (lifeI < 10) {
            life = lifeI + "";
        } else {
            int life1 = Integer.parseInt((lifeI + "").substring(0, 1));
            int life2 = Integer.parseInt((lifeI + "").substring(1, 2));
            //第一步判断出一个双位数，第一位如果等于第二位，直接输出
            if (life1 == life2) {
                if (life1 == 1 && life2 == 1) {
                    life = (life1 + life2) + "";
                } else {
                    life = life1 + "" + life2 + "/" + (life1 + life2);
                }
            } else {
                int lifeII = life1 + life2;
                if (lifeII < 10) {
                    life = (life1 + life2) + "";
                } else {
                    // Because the sum is at most 72, lifeII is at most 15 here, so 11 is the only
                    // value with equal digits. Sums of 29 and 38 therefore give 11/2, while 19
                    // gives 1.
                    int life1i = Integer.parseInt((lifeII + "").substring(0, 1));
                    int life2i = Integer.parseInt((lifeII + "").substring(1, 2));
                    if (life1i == life2i) {
                        life = life1i + "" + life2i + "/" + (life1i + life2i);
                    } else {
                        life = (life1i + life2i) + "";
                    }
                }
            }
        }
        return life;
    }

    public String getExcellenceNum() {
        // Takes the same branches as getLifeNum but returns only the repeated pair, and an empty
        // string otherwise: a sum of 22 gives 22, a sum of 29 gives 11, and a direct sum of 11
        // gives an empty string.
        int lifeI = year1 + year2 + year3 + year4 + month1 + month2 + day1 + day2;
        String life;
        if (lifeI < 10) {
            //第一步判断是否是个位数，等于个位数的话，不存在极致数字。
            life = "";
        } else {
            //第一步判断出一个双位数，第一位如果等于第二位，直接输出
            int life1 = Integer.parseInt((lifeI + "").substring(0, 1));
            int life2 = Integer.parseInt((lifeI + "").substring(1, 2));
            if (life1 == life2) {
                if (life1 == 1 && life2 == 1) {
                    life = "";
                } else {
                    life = life1 + "" + life2;
                }
            } else {
                int lifeII = life1 + life2;
                if (lifeII < 10) {
                    //是个位数，不存在极致数字
                    life = "";
                } else {
                    int life1i = Integer.parseInt((lifeII + "").substring(0, 1));
                    int life2i = Integer.parseInt((lifeII + "").substring(1, 2));
                    if (life1i == life2i) {
                        //是双位数，并且第一位等于第二位，直接按照原型生成极致数字排序
                        life = life1i + "" + life2i;
                    } else {
                        //两位不相同，不存在极致数字
                        life = "";
                    }
                }
            }

        }
        return life;
    }

    public boolean isExcellenceNum() {
        // Returns true exactly when getExcellenceNum returns a non-empty string. The branches are
        // copied, not shared, so any change to one method needs the same change in the other.
        int lifeI = year1 + year2 + year3 + year4 + month1 + month2 + day1 + day2;
        boolean excellence = false;
        if (lifeI < 10) {
            //第一步判断是否是个位数，等于个位数的话，不存在极致数字。
            excellence = false;
        } else {
            //第一步判断出一个双位数，第一位如果等于第二位，直接输出
            int life1 = Integer.parseInt((lifeI + "").substring(0, 1));
            int life2 = Integer.parseInt((lifeI + "").substring(1, 2));
            if (life1 == life2) {
                if (life1 == 1 && life2 == 1) {
                    excellence = false;
                } else {
                    excellence = true;
                }
            } else {
                int lifeII = life1 + life2;
                if (lifeII < 10) {
                    //是个位数，不存在极致数字
                    excellence = false;
                } else {
                    int life1i = Integer.parseInt((lifeII + "").substring(0, 1));
                    int life2i = Integer.parseInt((lifeII + "").substring(1, 2));
                    if (life1i == life2i) {
                        //是双位数，并且第一位等于第二位，直接按照原型生成极致数字排序
                        excellence = true;
                    } else {
                        //两位不相同，不存在极致数字
                        excellence = false;
                    }
                }
            }

        }
        return excellence;
    }

    /**
     * 出生数字
     */
    public String getBirthNum() {

        // Uses only the two day digits. Day 07 gives 7. Otherwise the day is followed by its
        // reductions: day 17 gives 17/8, day 29 (sum 11, equal digits) gives 29/11/2, and day 19
        // (sum 10) gives 19/1.
        String birth;

        if (day1 == 0) {
            //01~09号出生，day1=0，直接取day2
            birth = day2 + "";

        } else {

            int dayI = day1 + day2;

            if (dayI < 10) {

                birth = day1 + "" + day2 + "/" + (day1 + day2);

            } else {

                int birth1 = Integer.parseInt((dayI + "").substring(0, 1));

                int birth2 = Integer.parseInt((dayI + "").substring(1, 2));

                if (birth1 == birth2) {

                    birth = day1 + "" + day2 + "/" + birth1 + "" + birth2 + "/" + (birth1 + birth2);

                } else {

                    int birthII = birth1 + birth2;

                    // With both day digits in 0–9, dayI is at most 18, so birthII is a single
                    // digit here.
                    if (birthII < 10) {

                        birth = day1 + "" + day2 + "/" + birthII;

                    } else {

                        int birth1i = Integer.parseInt((birthII + "").substring(0, 1));

                        int birth2i = Integer.parseInt((birthII + "").substring(1, 2));

                        birth = day1 + "" + day2 + "/" + (birth1i + birth2i);

                    }

                }

            }

        }

        return birth;

    }

    /**
     * 出生数字的计算过程
     */
    public String getBirthNumStr() {
        // Shows the working behind getBirthNum in full-width brackets: day 17 gives （1+7=8） and
        // day 29 gives （2+9=11→2）. A two-digit sum is reduced only once here.
        String birth;
        if (day1 == 0) {
            //01~09号出生，day1=0，没有计算过程
            birth = "";

        } else {

            int dayI = day1 + day2;

            if (dayI < 10) {

                birth = "（" + day1 + "+" + day2 + "=" + (day1 + day2) + "）";

            } else {

                int birth1 = Integer.parseInt((dayI + "").substring(0, 1));

                int birth2 = Integer.parseInt((dayI + "").substring(1, 2));

                int birthII = birth1 + birth2;

                birth = "（" + day1 + "+" + day2 + "=" + (day1 + day2) + "→" + birthII + "）";

            }

        }

        return birth;

    }


    /**
     * 求潜能数字
     */
    public String getTalentNum() {
        // Returns the raw digit sum as text. A single digit is zero-padded, so 5 becomes 05. Sums
        // of 39 and 48 both become 12. Any other sum is kept, such as 32 for 1990-05-17. Callers
        // parse the text back with Integer.parseInt.
        int talentI = year1 + year2 + year3 + year4 + month1 + month2 + day1 + day2;
        String talent;
        if (talentI < 10) {
            talent = "0" + talentI;
        } else if (talentI == 39 || talentI == 48) {
            talent = "12";
        } else {
            talent = talentI + "";
        }
        return talent;
    }

    /**
     * 求星座数字
     */
    public String getZodiacNum() {
        // Joins the month and day digits into one number, so 05-17 becomes 517, which falls in
        // 421–520 and gives 2. The range that crosses the year end uses || to cover both 1222–1231
        // and 101–119.
        int birthI = Integer.parseInt(month1 + "" + month2 + "" + day1 + "" + day2);
        String zodiac;
        if (birthI >= 321 && birthI <= 420)
        {
            zodiac = "1";
        } else if (birthI >= 421 && birthI <= 520)
        {
            zodiac = "2";
        } else if (birthI >= 521 && birthI <= 621)
        {
            zodiac = "3";
        } else if (birthI >= 622 && birthI <= 722)
        {
            zodiac = "4";
        } else if (birthI >= 723 && birthI <= 822)
        {
            zodiac = "5";
        } else if (birthI >= 823 && birthI <= 922)
        {
            zodiac = "6";
        } else if (birthI >= 923 && birthI <= 1022)
        {
            zodiac = "7";
        } else if (birthI >= 1023 && birthI <= 1121)
        {
            zodiac = "8";
        } else if (birthI >= 1122 && birthI <= 1221)
        {
            zodiac = "9";
        } else if (birthI >= 1222 || birthI <= 119)
        {
            zodiac = "10/1";
        } else if (birthI >= 120 && birthI <= 218)
        {
            zodiac = "11/2";
        } else if (birthI >= 219 && birthI <= 320)
        {
            zodiac = "12/3";
        } else
        {
            zodiac = "";
        }
        return zodiac;
    }

    /**
     * 求缺失数字
     */
    public String getNullNum() {
        // Counts how often each digit appears in the birth digits and the derived numbers, then
        // lists the digits 1–9 that never appear. For 1990-05-17 the counts come from
        // 1,9,9,0,0,5,1,7, day sum 8, talent 3 and 2, zodiac 2 and life 5, so the result is 4、6.
        int[] allNum = new int[10];
        allNum[0] = 0;
        allNum[1] = 0;
        allNum[2] = 0;
        allNum[3] = 0;
        allNum[4] = 0;
        allNum[5] = 0;
        allNum[6] = 0;
        allNum[7] = 0;
        allNum[8] = 0;
        allNum[9] = 0;
        allNum[year1] += 1;
        allNum[year2] += 1;
        allNum[year3] += 1;
        allNum[year4] += 1;
        allNum[month1] += 1;
        allNum[month2] += 1;
        allNum[day1] += 1;
        allNum[day2] += 1;
        // Counts the day reduction. A single-digit sum counts once. A two-digit sum counts its
        // digit sum, and when its two digits are equal, as for day 29 (sum 11), both digits are
        // counted too.
        int day = day1 + day2;
        if (day < 10) {
            allNum[day] += 1;
        } else {
            int birth1 = Integer.parseInt((day + "").substring(0, 1));
            int birth2 = Integer.parseInt((day + "").substring(1, 2));
            if (birth1 == birth2) {
                allNum[birth1] += 1;
                allNum[birth2] += 1;
            }
            allNum[birth1 + birth2] += 1;
        }
        // parseInt drops the zero padding, so 05 counts 5 once, while 32 counts 3 and 2, and 12
        // counts 1 and 2.
        int talent = Integer.parseInt(getTalentNum());
        if (talent < 10) {
            allNum[talent] += 1;
        } else if (talent >= 10) {
            int talent1 = Integer.parseInt((talent + "").substring(0, 1));
            int talent2 = Integer.parseInt((talent + "").substring(1, 2));
            allNum[talent1] += 1;
            allNum[talent2] += 1;
        }

        int birthI = Integer.parseInt(month1 + "" + month2 + "" + day1 + "" + day2);
        // The three year-spanning ranges count only the number after the slash, because
        // getZodiacNum returns strings like 10/1 that parseInt cannot read. Every other date
        // parses to a digit from 1 to 9.
        if ((birthI >= 1222 || birthI <= 119))
        {
            allNum[1] += 1;
        } else if ((birthI >= 120 && birthI <= 218))
        {
            allNum[2] += 1;
        } else if ((birthI >= 219 && birthI <= 320))
        {
            allNum[3] += 1;
        } else
        {
            allNum[Integer.parseInt(getZodiacNum())] += 1;
        }

        int lifeI = year1 + year2 + year3 + year4 + month1 + month2 + day1 + day2;

        // Counts each digit shown in getLifeNum's result: 22/4 adds 2, 2 and 4; a sum of 11 adds
        // only 2; and 11/2 adds 1, 1 and 2.
        if (lifeI < 10) {
            allNum[lifeI] += 1;
        } else {
            int life1 = Integer.parseInt((lifeI + "").substring(0, 1));
            int life2 = Integer.parseInt((lifeI + "").substring(1, 2));
            if (life1 == life2) {
                if (life1 == 1 && life2 == 1) {
                    allNum[life1 + life2] += 1;
                } else {
                    allNum[life1] += 1;
                    allNum[life2] += 1;
                    allNum[life1 + life2] += 1;

                }
            } else {
                int lifeII = life1 + life2;
                if (lifeII < 10) {
                    allNum[life1 + life2] += 1;
                } else {
                    int life1i = Integer.parseInt((lifeII + "").substring(0, 1));
                    int life2i = Integer.parseInt((lifeII + "").substring(1, 2));
                    if (life1i == life2i) {
                        allNum[life1i] += 1;
                        allNum[life2i] += 1;
                    }
                    allNum[life1i + life2i] += 1;
                }
            }

        }

        StringBuffer sb = new StringBuffer();
        // Starting at 1 leaves zero out of the result. The trailing 、 is cut off, and an empty
        // string means every digit from 1 to 9 was seen.
        for (int i = 1; i < allNum.length; i++) {
            if (allNum[i] == 0) {
                sb.append(i).append("、");
            }
        }

        return sb.length() > 0 ? sb.toString().substring(0, sb.length() - 1) : "";
    }

    /**
     * 获取零的个数
     */
    public int getZeroNum() {
        // Counts zero digits among the eight birth digits, plus one when the talent value ends in
        // zero, as with 20 or 30. For 1990-05-17 this gives 2, and talent 32 adds nothing.
        int zeroNum = 0;
        if (year1 == 0) {
            zeroNum += 1;
        }
        if (year2 == 0) {
            zeroNum += 1;
        }
        if (year3 == 0) {
            zeroNum += 1;
        }
        if (year4 == 0) {
            zeroNum += 1;
        }
        if (month1 == 0) {
            zeroNum += 1;
        }
        if (month2 == 0) {
            zeroNum += 1;
        }
        if (day1 == 0) {
            zeroNum += 1;
        }
        if (day2 == 0) {
            zeroNum += 1;
        }
        int talent = Integer.parseInt(getTalentNum());
        if (talent % 10 == 0) {
            zeroNum += 1;
        }

        return zeroNum;

    }

    /**
     * 先天数字
     */
    public String getNatureNum() {
        // Starting with an empty string makes + concatenate instead of add, so 1990-05-17 gives
        // 19900517 rather than a sum.
        String yearDigits = year1 + "" + year2 + year3 + year4;
        String monthDayDigits = month1 + "" + month2 + day1 + day2;
        return yearDigits + monthDayDigits;
    }

    /**
     * 限制数字
     */
    public String getRestrictingNum() {
        // Adds the month and day digits, giving at most 36, and reduces the total by digit sums
        // down to one digit: 05-17 gives 13, then 4, and a total of 29 gives 11, then 2.
        int restrictingSum = month1 + month2 + day1 + day2;
        if (restrictingSum >= 10) {
            int sumTens = Integer.parseInt((restrictingSum + "").substring(0, 1));
            int sumOnes = Integer.parseInt((restrictingSum + "").substring(1, 2));
            restrictingSum = sumTens + sumOnes;
            if (restrictingSum >= 10) {
                int reducedTens = Integer.parseInt((restrictingSum + "").substring(0, 1));
                int reducedOnes = Integer.parseInt((restrictingSum + "").substring(1, 2));
                restrictingSum = reducedTens + reducedOnes;
            }
        }

        return restrictingSum + "";
    }
}
