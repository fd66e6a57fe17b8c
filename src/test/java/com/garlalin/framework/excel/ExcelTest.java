/*
 * Writes sheets with ExcelCreator and reads them back with ExcelReader for each ExcelVersion.
 * Beans and maps go out under a header row and come back as string maps or as validated objects.
 * Single cells of each kind are also checked for the text the reader makes of them. Each workbook
 * is turned into bytes in between, so the reader parses what a saved file would hold.
 */
package com.garlalin.framework.excel;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.Test;

public class ExcelTest {

    /**
     * The name and age of each bean fill the Name and Age columns; a null age leaves its cell
     * blank.
     */
    public static class Person {
        private String name;
        private Integer age;

        Person(String name, Integer age) {
            this.name = name;
            this.age = age;
        }

        public String getName() {
            return name;
        }

        public Integer getAge() {
            return age;
        }
    }

    private static ByteArrayInputStream bytes(Workbook workbook) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        workbook.write(out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Test
    public void beansAndMapsAreWrittenAndReadBack() throws Exception {
        for (ExcelVersion version : ExcelVersion.values()) {
            List<Person> people = Arrays.asList(new Person("ann", 30), new Person("bob", null), new Person("cy", 7));
            // The callback upper-cases each name in place on the Person objects of the list, so
            // later workbooks made from people also hold ANN, BOB and CY.
            Workbook workbook = new ExcelCreator<>(version, people).create("people", new String[] {"Name", "Age"},
                    new String[] {"name", "age"}, p -> p.name = p.name.toUpperCase());
            assertEquals("people", workbook.getSheetName(0));

            ExcelReader<Map<String, String>> reader = new ExcelReader<>(version);
            // Start row 1 is the first sheet row, so the header row comes back as data in
            // rows.get(0).
            List<Map<String, String>> rows = reader.readExcel(bytes(workbook), 1, new String[] {"name", "age"},
                    new DefualtImportMapValidator());
            assertEquals(Arrays.asList("Name", "ANN", "BOB", "CY"), Arrays.asList(rows.get(0).get("name"),
                    rows.get(1).get("name"), rows.get(2).get("name"), rows.get(3).get("name")));
            // BOB's null age was written as an empty cell and is read as an empty string, not
            // null.
            assertEquals("", rows.get(2).get("age"));

            Map<String, Object> map = new HashMap<>();
            map.put("name", "dee");
            workbook = new ExcelCreator<Map<String, Object>>(version, Collections.singletonList(map))
                    .create("maps", new String[] {"Name", "Age"}, new String[] {"name", "age"}, null);
            // rows from 2 on, the second rejected by its validator
            ExcelReader<String> names = new ExcelReader<>(version);
            // Reading starts at sheet row 2, after the header; a row the validator gives an error
            // message is left out of the list, and the message is kept in getErrorMsg.
            List<String> accepted = names.readExcel(bytes(new ExcelCreator<>(version, people).create("p",
                    new String[] {"Name", "Age"}, new String[] {"name", "age"}, null)), 2, new String[] {"name", "age"},
                    (values, rowNum) -> {
                        ExcelRow<String> row = new ExcelRow<>(values.get("name"));
                        if (values.get("age").isEmpty()) {
                            row.setErrorMsg(new ExcelErrorMsg(rowNum, "age missing"));
                        }
                        return row;
                    });
            assertEquals(Arrays.asList("ANN", "CY"), accepted);
            // BOB is sheet row 3 (header 1, ANN 2), so the rowNum passed to the validator counts
            // from 1.
            assertEquals(3, names.getErrorMsg().get(0).getRowNum());
            assertEquals("age missing", names.getErrorMsg().get(0).getMsg());
            // The map had no age key, yet its only data row still reads back as dee.
            assertEquals("dee", new ExcelReader<Map<String, String>>(version).readExcel(bytes(workbook), 2,
                    new String[] {"name", "age"}, new DefualtImportMapValidator()).get(0).get("name"));
        }
    }

    @Test
    public void cellTextRules() throws Exception {
        for (ExcelVersion version : ExcelVersion.values()) {
            Workbook workbook = new ExcelCreator<>(version, Collections.emptyList()).create("s", new String[0],
                    new String[0], null);
            Row row = workbook.getSheetAt(0).createRow(0);
            row.createCell(0).setCellValue(12);
            row.createCell(1).setCellValue(3.5);
            Calendar date = Calendar.getInstance();
            date.set(2020, Calendar.MARCH, 4, 5, 6, 7);
            CellStyle dateStyle = workbook.createCellStyle();
            dateStyle.setDataFormat(workbook.createDataFormat().getFormat("yyyy-mm-dd hh:mm:ss"));
            row.createCell(2).setCellValue(date);
            row.getCell(2).setCellStyle(dateStyle);
            row.createCell(3).setCellFormula("SUM(A1:B1)");
            row.createCell(4).setCellValue(true);
            row.createCell(5).setCellValue(0);
            workbook.getSheetAt(0).createRow(2).createCell(0).setCellValue("after an empty line");
            // There are seven fields for six cells, so the seventh, absent cell reads as an empty
            // string.
            List<Map<String, String>> rows = new ExcelReader<Map<String, String>>(version).readExcel(bytes(workbook),
                    1, new String[] {"a", "b", "c", "d", "e", "f", "g"}, new DefualtImportMapValidator());
            Map<String, String> cells = rows.get(0);
            // Whole numbers lose the decimal part while 3.5 shows two decimals, the date follows
            // its cell's format pattern, the formula gives its text rather than the sum, and
            // booleans read as true or false.
            assertEquals("12", cells.get("a"));
            assertEquals("3.50", cells.get("b"));
            assertEquals("2020-03-04 05:06:07", cells.get("c"));
            assertEquals("SUM(A1:B1)", cells.get("d"));
            assertEquals("true", cells.get("e"));
            assertEquals("0", cells.get("f"));
            assertEquals("", cells.get("g"));
            // Sheet row index 1 was never created and is skipped, so the next entry is the row
            // after the gap.
            assertEquals("after an empty line", rows.get(1).get("a"));
        }
    }
}
