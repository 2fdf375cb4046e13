package net.caldetra.mea.controll.refac

interface FileDownloadListener {
    fun fileDownloadIsFinished()
}
