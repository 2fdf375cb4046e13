package net.caldetra.mea.model.refac.survey

/** A survey question as the screens use it, made from its database row. */
class Question(val dbQuestion: net.caldetra.mea.model.greenDao.Question)
