/*
 * Builds a workbook with several sheets, one for each ExcelSheet registered through addSheet, in
 * the order they were added. create walks the registered sheets and, for each one, writes its
 * titles into row 0 and its data rows from row 1 using that sheet's props and optional handler.
 * Map rows are read by key and other objects through getters. The finished workbook is wrapped in
 * an ExcelResultWriter.
 */
package com.garlalin.framework.util.excel;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelMultiSheetCreator {
    private ExcelVersion version;
    private List<ExcelSheet> innerSheets = new ArrayList<ExcelSheet>();

    public ExcelMultiSheetCreator(ExcelVersion version) {
        this.version = version;
    }

    public static ExcelMultiSheetCreator New2003() {
        return new ExcelMultiSheetCreator(ExcelVersion.EXCEL_2003);
    }

    public static ExcelMultiSheetCreator New2007() {
        return new ExcelMultiSheetCreator(ExcelVersion.EXCEL_2007);
    }

    /**
     * Returns the registered sheet so the caller can configure it afterwards. Changes made to it
     * before create is called still take effect, because only the reference is stored.
     */
    public ExcelSheet addSheet(String sheetName) {
        ExcelSheet innerSheet = new ExcelSheet(sheetName);
        innerSheets.add(innerSheet);
        return innerSheet;
    }

    public ExcelResultWriter create() throws Exception {
        Workbook workbook = getWorkbook(version);
        // Each sheet must have titles, props and data set, since all three are dereferenced
        // without checks.
        for (ExcelSheet excelSheet : innerSheets) {
            Sheet sheet = workbook.createSheet(excelSheet.getSheetName());
            String[] titles = excelSheet.getTitles();
            String[] props = excelSheet.getProps();
            // The data list is raw, so elements are handled as Object and the handler is invoked
            // without a type check.
            List data = excelSheet.getData();
            // 创建标题
            Row row = sheet.createRow(0);
            for (int i = 0; i < titles.length; i++) {
                Cell cell = row.createCell(i);
                cell.setCellValue(titles[i]);
            }
            for (int i = 0; i < data.size(); i++) {
                // Row 0 is the title row, so element i lands in row i + 1 of its sheet.
                row = sheet.createRow(i + 1);
                Object obj = data.get(i);
                // 是否有导出处理
                if (excelSheet.getHandler() != null) {
                    excelSheet.getHandler().invoke(obj);
                }
                // Each element's runtime class chooses between map lookup and getter reflection.
                boolean isMap = Map.class.isAssignableFrom(obj.getClass());
                // 判断数据类型是否为map
                if (isMap) {
                    Map map = (Map) obj;
                    List<String> prop = Arrays.asList(props);
                    for (int j = 0; j < prop.size(); j++) {
                        Cell cell = row.createCell(j);
                        Object result = map.get(prop.get(j));
                        // Null values are written as empty text.
                        cell.setCellValue(result == null ? "" : result.toString());

                    }
                } else {
                    List<String> prop = Arrays.asList(props);
                    for (int j = 0; j < prop.size(); j++) {
                        Cell cell = row.createCell(j);
                        // If a getter is missing, the exception stops the whole workbook, not just
                        // this sheet.
                        Object result = getPropValue(obj.getClass(), obj, prop.get(j));
                        cell.setCellValue(result == null ? "" : result.toString());
                    }

                }
            }
        }
        ExcelResultWriter writer = new ExcelResultWriter(workbook);
        return writer;
    }

    private Workbook getWorkbook(ExcelVersion version) throws Exception {
        Workbook wb = null;
        if (ExcelVersion.EXCEL_2003 == version) {
            wb = new HSSFWorkbook();
        } else if (ExcelVersion.EXCEL_2007 == version) {
            wb = new XSSFWorkbook();
        } else {
            // Reached when version is null.
            throw new RuntimeException("Unsuport version of the excel type");
        }
        return wb;
    }

    // 获取指定名称的属性值
    private Object getPropValue(Class clazz, Object obj, String prop) throws Exception {

        // Only the first letter of prop is upper-cased; for example, "userId" becomes "getUserId".
        String getName = new StringBuilder("get").append(prop.substring(0, 1).toUpperCase(Locale.ENGLISH)).append(prop.substring(1))
                .toString();
        Method readMethod = clazz.getMethod(getName);
        return readMethod.invoke(obj);
    }
}
