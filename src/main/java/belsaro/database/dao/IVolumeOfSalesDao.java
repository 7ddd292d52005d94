/*
 * Declares storage for VolumeOfSales records: saving one non-null record, loading all of them, and
 * loading those within a date range, which may throw IllegalArgumentException.
 */
package belsaro.database.dao;

import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import belsaro.database.data.VolumeOfSales;
import belsaro.exceptions.OperationFailedException;

public interface IVolumeOfSalesDao {
    void save(@NotNull VolumeOfSales volumeOfSales) throws OperationFailedException;

    List<VolumeOfSales> loadVolumeOfSalesInDateRange(Date start, Date end)
            throws OperationFailedException, IllegalArgumentException;

    List<VolumeOfSales> loadAll() throws OperationFailedException;
}
