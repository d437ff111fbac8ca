package com.galrarel.kys.utils.algorithm;

import java.util.Comparator;
import java.util.Random;

/**
 * Finds the i-th smallest element (1-based) in expected linear time. The array is reordered in
 * place.
 */
public class RandomizedSelect {
    /**
     * 以最后一个元素为轴枢切分 a[start, end)
     *
     * @param a      需要查找的数组
     * @param c      数组比较器
     * @param start  起始下标（包含）
     * @param end    结束下标（不包含）
     * @return 轴枢最终所在的下标
     */
    public static <T> int partition(T[] a, Comparator<? super T> c, int start, int end) {
        // 在 a[start, end) 中切分，且最后一个元素 a[end-1] 作为轴枢
        int pivot = end - 1;
        // a[start..i] holds the elements no greater than the pivot. i starts one before the range,
        // so that region begins empty.
        int i = start - 1;
        for (int index = start; index < pivot; index++) {
            // 比较轴枢大小，如果小于等于轴枢，则 a[++i] 跟 a[index] 交换
            if (c.compare(a[index], a[pivot]) <= 0) {
                T temp = a[++i];
                a[i] = a[index];
                a[index] = temp;
            }
        }
        // The pivot goes right after the smaller-or-equal region. For {31,41,59,26,41,58}, pivot
        // 58 passes four elements, so it lands at index 4.
        T temp = a[++i];
        a[i] = a[pivot];
        a[pivot] = temp;
        return i;
    }

    /**
     * 随机选取轴枢后切分 a[start, end)
     *
     * @param a      需要查找的数组
     * @param c      数组比较器
     * @param start  起始下标（包含）
     * @param end    结束下标（不包含）
     * @return 轴枢最终所在的下标
     */
    public static <T> int randomizedPartition(T[] a, Comparator<? super T> c, int start, int end) {
        // 获取一个随机数作为轴枢
        Random random = new Random();
        // The range must be non-empty, because nextInt(0) throws. A random pivot keeps sorted
        // input from forcing the worst case.
        int i = random.nextInt(end - start) + start;

        // 交换位置
        T pivot = a[i];
        a[i] = a[end - 1];
        a[end - 1] = pivot;

        // 切分
        return partition(a, c, start, end);
    }

    /**
     * 在 a[start, end) 中查找第 i 小的元素
     *
     * @param a          需要查找的数组
     * @param c          数组比较器
     * @param start      起始下标（包含）
     * @param end        结束下标（不包含）
     * @param i          第i个元素
     * @return 第 i 小的元素
     */
    public static <T> T randomizedSelect(T[] a, Comparator<? super T> c, int start, int end, int i) {

        if (start == end) {
            return a[start];
        }

        int pivotIndex = randomizedPartition(a, c, start, end);
        // index is the pivot's 1-based rank inside the range. i uses the same 1-based counting.
        int index = pivotIndex - start + 1;
        if (i <= index) {
            // When i equals index, the left range is too small to hold rank i. Every later step
            // then goes right until the range is empty at pivotIndex, and a[start] there is the
            // pivot.
            return randomizedSelect(a, c, start, pivotIndex, i);
        } else {
            // i-index 忽略已经排好序的数
            return randomizedSelect(a, c, pivotIndex + 1, end, i - index);
        }
    }

    /**
     * 在整个数组中查找第 i 小的元素
     *
     * @param a          需要查找的数组
     * @param c          数组比较器
     * @param i          第i个元素
     * @return 第 i 小的元素
     */
    public static <T> T randomizedSelect(T[] a, Comparator<? super T> c, int i) {
        return randomizedSelect(a, c, 0, a.length, i);
    }

    public static void main(String[] args) {
        Integer[] a = {31, 41, 59, 26, 41, 58};
        // Third smallest of {26,31,41,41,58,59} is 41.
        Integer i = randomizedSelect(a, (a1, b1) -> a1 - b1, 3);
        System.out.println(i);
    }

}
