/*
 * Holds one set of scale readings as floats, built either from a 16-byte frame received from the
 * device or from a slash-separated string. The string form uses the same field order that toString
 * writes, so toString output can be parsed back by the String constructor.
 */
package com.galrarel.kys.devices.bodyfat;

public class Body {
    private float weight; //体重
    private float zhifanglv; //脂肪率
    private float guge; //骨骼
    private float jirou; //肌肉
    private float shuifen; //水分
    private float daixie; //代谢
    private float nzzf; //内脏
    private float bmi;

    public Body(byte[] datas) {
        // Frames shorter than 16 bytes are padded with zeros here, so missing positions read as 0
        // rather than throwing; bytes 0 to 3 are not read.
        int[] validData = toUnsignedInts(datas, 16);
        // Two-byte values are big-endian (high byte times 256 plus low byte), and setWeight then
        // divides by 10; for example, bytes 0x02, 0x9E give 670, which is stored as 67.0.
        this.setWeight(validData[4] * 16 * 16 + validData[5]);
        // Stored as tenths; for example, 0x01, 0x2C gives 300, which becomes 30.0.
        this.setZhifanglv((validData[6] * 16 * 16 + validData[7]) / 10.0F);
        // nzzf and guge come from single raw bytes with no scaling.
        this.setNzzf(validData[11]);
        this.setGuge(validData[8]);
        // Read as tenths with 21 subtracted; for example, 0x02, 0x58 gives 600, then 60.0, then
        // 39.0.
        this.setJirou(((validData[9] * 16 * 16) + validData[10]) / 10.0F - 21);
        this.setShuifen((validData[12] * 16 * 16 + validData[13]) / 10.0F);
        // daixie keeps the whole two-byte value unscaled, and bmi is not set by this constructor,
        // so it stays 0.
        this.setDaixie(((validData[14] * 16 * 16) + validData[15]));
    }

    /**
     * @param str values joined by "/"
     */
    public Body(String str) {
        // Needs at least eight numeric parts, or indexing and parseFloat throw; unlike the byte
        // constructor, weight is stored as given, with no division by 10.
        String[] strs = str.split("/");
        this.weight = Float.parseFloat(strs[0]);
        this.zhifanglv = Float.parseFloat(strs[1]);
        this.guge = Float.parseFloat(strs[2]);
        this.jirou = Float.parseFloat(strs[3]);
        this.shuifen = Float.parseFloat(strs[4]);
        this.daixie = Float.parseFloat(strs[5]);
        this.nzzf = Float.parseFloat(strs[6]);
        this.bmi = Float.parseFloat(strs[7]);
    }

    /**
     * Masks each byte with 0xFF so that -1 becomes 255, copies at most len bytes, and leaves the
     * remaining positions, or all of them for null input, at 0.
     */
    public int[] toUnsignedInts(byte[] datas, int len) {
        int[] results = new int[len];
        int count = datas == null ? 0 : Math.min(len, datas.length);
        for (int index = 0; index < count; index++) {
            results[index] = datas[index] & 0xFF;
        }
        return results;
    }

    public boolean isValid() {
        return false;
    }

    public float getBmi() {
        return bmi;
    }

    public void setBmi(float bmi) {
        this.bmi = bmi;
    }

    public float getWeight() {
        return weight;
    }

    /**
     * Takes tenths as an int and stores them divided by 10, so 670 becomes 67.0; it is the only
     * setter that scales its input.
     */
    public void setWeight(int weight) {
        this.weight = weight / 10.0F;
    }

    public float getZhifanglv() {
        return zhifanglv;
    }

    public void setZhifanglv(float zhifanglv) {
        this.zhifanglv = zhifanglv;
    }

    public float getGuge() {
        return guge;
    }

    public void setGuge(float guge) {
        this.guge = guge;
    }

    public float getJirou() {
        return jirou;
    }

    public void setJirou(float jirou) {
        this.jirou = jirou;
    }

    public float getShuifen() {
        return shuifen;
    }

    public void setShuifen(float shuifen) {
        this.shuifen = shuifen;
    }

    public float getDaixie() {
        return daixie;
    }

    public void setDaixie(float daixie) {
        this.daixie = daixie;
    }

    public float getNzzf() {
        return nzzf;
    }

    public void setNzzf(float nzzf) {
        this.nzzf = nzzf;
    }

    @Override
    public String toString() {
        // The field order must stay in step with the String constructor, which reads the parts
        // back by position.
        return weight + "/" + zhifanglv + "/" + guge + "/" + jirou + "/" + shuifen + "/" + daixie + "/" + nzzf + "/" + bmi;
    }
}
