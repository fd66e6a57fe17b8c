/*
 * Tests round trips through the Excel helpers. A workbook built by ExcelCreator or
 * ExcelMultiSheetCreator is written to bytes by ExcelResultWriter, optionally edited with POI, and
 * then reopened by POI or read back by ExcelReader with a row validator. Each test runs once for
 * the 2003 (.xls) variants and once for the 2007 (.xlsx) variants. The first test checks the
 * export handler, skipped empty lines, the row numbers in validation errors and beginRow. The
 * second checks that each addSheet call gives its own sheet, including a map row that lacks a key.
 */
package com.garlalin.framework.util.excel;

import static org.junit.Assert.assertEquals;

import com.garlalin.framework.util.validator.ValidateError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Test;

public class ExcelUtilTest {

    public static class Item {
        private String code;
        private int qty;

        Item(String code, int qty) {
            this.code = code;
            this.qty = qty;
        }

        public String getCode() {
            return code;
        }

        public int getQty() {
            return qty;
        }
    }

    /**
     * Writes a workbook into memory so it can be reopened, either by POI for editing or by
     * ExcelReader; it is used both for the creator's result and for the edited workbook.
     */
    private static byte[] bytes(ExcelResultWriter writer) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writer.write(out);
        return out.toByteArray();
    }

    /** rejects rows whose qty is 0, keeps the others as their code */
    private static ExcelResult<String> read(ExcelReader reader, byte[] workbook) {
        // headerProps gives the keys of the columns in order, "code" first and "qty" second, which
        // are the keys the validator reads. Qty is compared as the text "0", so the test relies on
        // the reader giving a numeric cell of 0 as "0". As the assertions show, rows whose
        // ExcelRow carries an error are left out of getResult and their lines are gathered into
        // getValidateError.
        return reader.source(new ByteArrayInputStream(workbook)).headerProps(new String[] {"code", "qty"})
                .validator((ExcelImportValidator<String>) (values, rowNumber) -> {
                    ExcelRow<String> row = new ExcelRow<>(values.get("code"));
                    if ("0".equals(values.get("qty"))) {
                        ValidateError error = ValidateError.NEW();
                        error.appendError("qty", "row " + rowNumber + " has no qty");
                        row.setValidateError(error);
                    }
                    return row;
                }).read();
    }

    @Test
    public void createdWorkbooksReadBackThroughTheValidator() throws Exception {
        // "b" and "d" have qty 0 so they fail validation; "c" is removed from the sheet later.
        List<Item> items = Arrays.asList(new Item("a", 1), new Item("b", 0), new Item("c", 3), new Item("d", 0));
        for (boolean xls : new boolean[] {true, false}) {
            // The reader below must use the same format as the creator, so one flag picks both.
            ExcelCreator creator = xls ? ExcelCreator.New2003() : ExcelCreator.New2007();
            byte[] workbook = bytes(creator.sheetName("items").titles(new String[] {"Code", "Qty"})
                    .props(new String[] {"code", "qty"}).dataSource(items)
                    .handler((ExcelExportHandler<Item>) item -> item.code = item.code.toUpperCase()).create());
            // "c" taken out leaves an empty line before "d"
            Workbook withEmptyLine = WorkbookFactory.create(new ByteArrayInputStream(workbook));
            // Row index 3 is "c": the title line is at 0, and a, b and c are at 1 to 3.
            withEmptyLine.getSheetAt(0).removeRow(withEmptyLine.getSheetAt(0).getRow(3));
            workbook = bytes(new ExcelResultWriter(withEmptyLine));
            ExcelResult<String> result = read(xls ? ExcelReader.New2003() : ExcelReader.New2007(), workbook);
            // Only "A" remains: the handler upper-cased each code before writing, "B" and "D" fail
            // validation, and the empty line yields no row.
            assertEquals(Arrays.asList("A"), result.getResult());
            // rowNumber is the 1-based sheet row: "B" at index 2 gives row 3, and "D" at index 4
            // gives row 5, so the removed line still counts.
            assertEquals(Arrays.asList("row 3 has no qty", "row 5 has no qty"), result.getValidateError()
                    .getErrorLines().stream().map(ValidateError.ErrorLine::getErrorMsg).collect(Collectors.toList()));
            // beginRow(1) starts at the first sheet row, so the title line is read as data and
            // "Code" comes first, passing because "Qty" is not "0". The default start therefore
            // skips the title line.
            assertEquals("Code", read((xls ? ExcelReader.New2003() : ExcelReader.New2007()).beginRow(1), workbook)
                    .getResult().get(0));
        }
    }

    @Test
    public void multiSheetCreatorWritesOneSheetPerAdd() throws Exception {
        for (ExcelMultiSheetCreator creator : new ExcelMultiSheetCreator[] {ExcelMultiSheetCreator.New2003(),
                ExcelMultiSheetCreator.New2007()}) {
            creator.addSheet("items").titles(new String[] {"Code"}).props(new String[] {"code"})
                    .dataSource(Collections.singletonList(new Item("x", 1)));
            Map<String, Object> row = Collections.singletonMap("name", "m");
            // The map has no "none" key, so the second column is written as an empty string cell,
            // as checked below.
            creator.addSheet("maps").titles(new String[] {"Name", "None"}).props(new String[] {"name", "none"})
                    .dataSource(Collections.singletonList(row));
            Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(bytes(creator.create())));
            assertEquals(2, workbook.getNumberOfSheets());
            // Row 1 is the first data row below the titles.
            assertEquals("x", workbook.getSheet("items").getRow(1).getCell(0).getStringCellValue());
            Row maps = workbook.getSheet("maps").getRow(1);
            assertEquals("m", maps.getCell(0).getStringCellValue());
            assertEquals("", maps.getCell(1).getStringCellValue());
        }
    }
}
