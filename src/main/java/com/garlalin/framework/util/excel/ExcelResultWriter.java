/*
 * Holds a finished POI Workbook and serialises it into whatever OutputStream write is given. The
 * workbook itself is never closed here.
 */
package com.garlalin.framework.util.excel;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.poi.ss.usermodel.Workbook;

/**
 * 将生成的工作簿写出
 */
public class ExcelResultWriter {
    private Workbook workbook;

    public ExcelResultWriter(Workbook workbook) {
        this.workbook = workbook;
    }

    /**
     * 写入输出流, 流由调用者关闭
     */
    public void write(OutputStream out) throws IOException {
        workbook.write(out);
    }
}
