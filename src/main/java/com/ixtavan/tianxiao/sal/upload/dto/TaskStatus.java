/*
 * Tracks the progress of one upload task: the outcome methods bump their own counter and the
 * shared completeCount, and getCompleteRate turns that count into a whole percentage of
 * totalCount.
 */
package com.ixtavan.tianxiao.sal.upload.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import lombok.Data;

@Data
public class TaskStatus implements Serializable {

    private static final long serialVersionUID = 9097127701606288406L;

    private Integer uploadType;

    private String fileName;

    private boolean override;

    private List<String> headers;

    private int totalCount;

    private int successCount;

    private int repeatCount;

    private int failCount;

    private int completeCount;

    private int completeRate;

    private String errorFileUrl;

    private Exception exception;

    /**
     * Resets only the progress counters and error state; uploadType, fileName, override and
     * headers are kept, so the object can be reused for another run.
     */
    public void clear() {
        totalCount = 0;
        successCount = 0;
        repeatCount = 0;
        failCount = 0;
        completeCount = 0;
        completeRate = 0;
        errorFileUrl = null;
        exception = null;
    }

    public TaskStatus(List<String> headers, int totalCount) {
        this.headers = headers;
        this.totalCount = totalCount;
    }

    public TaskStatus() {
    }

    /**
     * Each outcome method also bumps completeCount, so it counts success, repeat and fail results
     * together.
     */
    public void increaseSuccessCount() {
        increaseCompleteCount();
        successCount++;
    }

    public void increaseRepeatCount() {
        increaseCompleteCount();
        repeatCount++;
    }

    public void increaseFailCount() {
        increaseCompleteCount();
        failCount++;
    }

    public void increaseCompleteCount() {
        completeCount++;
    }

    /**
     * Recomputes on each call and stores the value in completeRate; a zero total returns 0 without
     * dividing.
     */
    public int getCompleteRate() {
        if (totalCount == 0) {
            return 0;
        }
        if (completeCount == totalCount) {
            completeRate = 100;
        } else {
            // The division truncates, so 2 of 3 gives 200/3 = 66, and no count below the total
            // reaches 100.
            completeRate = new BigDecimal(completeCount).multiply(new BigDecimal(100))
                    .divide(new BigDecimal(totalCount), RoundingMode.DOWN).intValue();
        }
        return completeRate;
    }

}
