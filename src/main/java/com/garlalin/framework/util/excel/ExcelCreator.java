/*
 * Builds a one-sheet workbook from a list of maps or beans. The fluent setters store the titles,
 * property names, rows, sheet name and an optional per-row handler. create then makes a workbook
 * for the chosen version, writes the titles into row 0 and one row per element below them, and
 * wraps the workbook in an ExcelResultWriter. titles, props and dataSource must all be set before
 * create is called, because it reads their lengths directly.
 */
package com.garlalin.framework.util.excel;

import java.lang.reflect.Method;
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

public class ExcelCreator<T> {
    private ExcelVersion version;
    private List<T> data;
    private String sheetName;
    private String[] titles;
    private String[] props;
    private ExcelExportHandler<T> handler;

    public ExcelCreator(ExcelVersion version) {
        this.version = version;
    }

    /**
     * Selects the HSSF binary format; the returned builder is a raw type, so any element list is
     * accepted.
     */
    public static ExcelCreator New2003() {
        return new ExcelCreator(ExcelVersion.EXCEL_2003);
    }

    public static ExcelCreator New2007() {
        return new ExcelCreator(ExcelVersion.EXCEL_2007);
    }

    public ExcelCreator titles(String[] titles) {
        this.titles = titles;
        return this;
    }

    public ExcelCreator props(String[] props) {
        this.props = props;
        return this;
    }

    public ExcelCreator dataSource(List<T> data) {
        this.data = data;
        return this;
    }

    public ExcelCreator handler(ExcelExportHandler handler) {
        this.handler = handler;
        return this;
    }

    public ExcelCreator sheetName(String sheetName) {
        this.sheetName = sheetName;
        return this;
    }

    /**
     * Column j of each data row comes from props[j], while titles are written on their own. Titles
     * and props are matched only by position, so their lengths can differ.
     */
    public ExcelResultWriter create() throws Exception {
        Workbook workbook = getWorkbook(version);
        Sheet sheet = workbook.createSheet(sheetName);
        // 创建标题
        Row row = sheet.createRow(0);
        for (int i = 0; i < titles.length; i++) {
            Cell cell = row.createCell(i);
            cell.setCellValue(titles[i]);
        }
        for (int i = 0; i < data.size(); i++) {
            // Element i goes to sheet row i + 1, because row 0 holds the titles.
            row = sheet.createRow(i + 1);
            T obj = data.get(i);
            // 是否有导出处理
            if (handler != null) {
                // The handler runs before any cell is read, so changes it makes to obj show up in
                // that row's cells.
                handler.invoke(obj);
            }
            // The check uses each element's runtime class, so one list may mix maps, which are
            // read by key, with beans, which are read through getters.
            boolean isMap = Map.class.isAssignableFrom(obj.getClass());
            // 判断数据类型是否为map
            if (isMap) {
                Map map = (Map) obj;
                List<String> prop = Arrays.asList(props);
                for (int j = 0; j < prop.size(); j++) {
                    Cell cell = row.createCell(j);
                    Object result = map.get(prop.get(j));
                    // A missing key or a null value becomes an empty cell text rather than the
                    // string "null".
                    cell.setCellValue(result == null ? "" : result.toString());
                }
            } else {
                List<String> prop = Arrays.asList(props);
                for (int j = 0; j < prop.size(); j++) {
                    Cell cell = row.createCell(j);
                    // A missing public getter throws here and stops create for the whole workbook.
                    Object result = getPropValue(obj.getClass(), obj, prop.get(j));
                    cell.setCellValue(result == null ? "" : result.toString());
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
            // Reached when version is null, because both identity checks fail.
            throw new RuntimeException("Unsuport version of the excel type");
        }
        return wb;
    }

    // 获取指定名称的属性值
    private Object getPropValue(Class clazz, Object obj, String prop) throws Exception {

        // For prop "name" this builds "getName". Only the first character is upper-cased, and
        // Locale.ENGLISH keeps the result independent of the default locale.
        String getName = new StringBuilder("get").append(prop.substring(0, 1).toUpperCase(Locale.ENGLISH)).append(prop.substring(1))
            .toString();
        // getMethod finds only public methods with no parameters, including inherited ones, so
        // "is"-style boolean accessors are not matched.
        Method readMethod = clazz.getMethod(getName);
        return readMethod.invoke(obj);

    }
}
